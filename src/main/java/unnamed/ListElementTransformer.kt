/*
 * Applies the transform to items[index] for a given index, returning nothing; out-of-range indexes
 * throw.
 */
package unnamed

class ListElementTransformer(
    private val transform: (StyleParameterState) -> Unit,
    private val items: MutableList<StyleParameterState>
): (Int) -> Unit {
    fun transformElement(index: Int): Unit =
        transform(items[index])

    override fun invoke(p1: Int) = transformElement(p1)
}
