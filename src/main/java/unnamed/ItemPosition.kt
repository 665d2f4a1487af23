/*
 * Pairs an item's index with an optional key of any type.
 */
package unnamed

internal data class ItemPosition(val index: Int, val key: Any?)
