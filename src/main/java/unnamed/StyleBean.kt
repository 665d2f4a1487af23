/*
 * Pairs a content resource id, defaulting to -1, with a style title resource id.
 */
package unnamed

data class StyleBean(
    val contentResource: Int = -1,
    val styleTitleResID: Int,
) {
    fun getResourceId(): Int = contentResource
    fun getTitleResId(): Int = styleTitleResID
}
