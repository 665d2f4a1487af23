/*
 * Returns hasNoStyle of items[index]; a null element throws NullPointerException through the !!
 * assertion.
 */
package unnamed

class ItemLabelGetter(
    private val items: MutableList<StyleParameterState?>,
): (Int) -> Boolean {
    fun getItemLabel(index: Int): Boolean {
        return items[index]!!.hasNoStyle
    }

    override fun invoke(p1: Int): Boolean {
        return getItemLabel(p1)
    }
}
