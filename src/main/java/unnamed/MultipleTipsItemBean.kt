/*
 * Holds optional selected, default and right-side text styles for one tips item.
 */
package unnamed

data class MultipleTipsItemBean(
    var selectTextBean: ItemStyle? = null,
    var defaultTextBean: ItemStyle? = null,
    var rightTextBean: ItemStyle? = null
) {
}
