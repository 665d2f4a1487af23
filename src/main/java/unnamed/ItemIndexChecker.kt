/*
 * Reads items[index], so an out-of-range index throws, then always returns null.
 */
package unnamed

class ItemIndexChecker(private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = items.get(index)
        .let { item -> null }
}
