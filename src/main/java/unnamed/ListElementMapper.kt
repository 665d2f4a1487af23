/*
 * Maps an index to the boolean the mapper returns for items[index]; out-of-range indexes throw.
 */
package unnamed

class ListElementMapper(
    private val mapper: (StyleParameterState) -> Boolean,
    private val items: MutableList<StyleParameterState>
) : (Int) -> Boolean {
    fun mapElement(index: Int): Boolean {
        return mapper(items[index])
    }

    override fun invoke(p1: Int) = mapElement(p1)
}
