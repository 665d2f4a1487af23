/*
 * Pairs an image resource id with its display title.
 */
package unnamed

data class SaveFunctionBean(val imgRes: Int, val title: String)
