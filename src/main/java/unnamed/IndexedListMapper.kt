/*
 * Calls the mapper with an index and items[index]; an out-of-range index throws before the mapper
 * runs.
 */
package unnamed

class IndexedListMapper(
    private val mapper: (index: Int, StyleParameterState) -> Unit,
    private val items: MutableList<StyleParameterState>
): (Int) -> Unit {
    fun mapIndexedElement(index: Int): Unit =
        mapper(index, items[index])

    override fun invoke(p1: Int) = mapIndexedElement(p1)
}
