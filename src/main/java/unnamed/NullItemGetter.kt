/*
 * Reads items[index], so an out-of-range index throws; otherwise returns null whatever the element
 * is.
 */
package unnamed

class NullItemGetter(
    private val items: MutableList<StyleParameterState?>
) : (Int) -> StyleParameterState? {
    /**
     * 列表适配器
     * @param index 索引
     */
    fun getNullItem(index: Int): StyleParameterState? {
        items[index]
        return null
    }

    override fun invoke(p1: Int) = getNullItem(p1)

}
