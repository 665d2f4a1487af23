/*
 * Pairs a flat list of filter controller items with integer group offsets.
 */
package unnamed

data class FilterControllerListData(
    val items: List<FilterControllerListItem>,
    val groupOffsets: List<Int>,
)
