/*
 * Lets a list be used as an (Int) -> Any? function; invoke delegates to accessItem, which reads
 * items at the given index.
 */
package unnamed

class ItemGetter(val items: List<*>) : (Int) -> Any? {
    fun accessItem(index: Int): Any? {
        items[index]
        return null
    }

    override fun invoke(index: Int): Any? {
        return accessItem(index)
    }
}
