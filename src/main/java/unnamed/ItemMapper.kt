/*
 * Fetches the item at an index and returns content applied to both.
 */
package unnamed

internal class ItemMapper(
    private val content: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return content(index, item)
    }
}
