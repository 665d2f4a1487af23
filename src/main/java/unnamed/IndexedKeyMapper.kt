/*
 * Wraps a list and a two-argument transform as a one-argument function that returns
 * transform(index, items[index]).
 */
package unnamed

class IndexedKeyMapper(
    private val transform: (Int, BeautyItem) -> Any,
    private val items: List<BeautyItem>,
) : Function1<Int, Any> {

    fun mapIndex(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException before the transform runs.
        val item = items[index]
        return transform(index, item)
    }

    override fun invoke(index: Int): Any {
        return mapIndex(index)
    }
}
