/*
 * Immutable category entry: type, name resource, and a red-dot flag that defaults to off.
 */
package unnamed

data class CategoryItem(val type: Int, val nameRes: Int, val showRedDot: Boolean = false)
