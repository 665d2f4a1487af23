/*
 * Maps every in-range index to a null key; items[index] still throws on out-of-range indices.
 */
package unnamed

class NullKeyMapper(
    private val items: List<BeautyItem>,
) : Function1<Int, Any?> {

    fun keyAt(index: Int): Any? {
        items[index]
        return null
    }

    override fun invoke(index: Int): Any? {
        return keyAt(index)
    }
}
