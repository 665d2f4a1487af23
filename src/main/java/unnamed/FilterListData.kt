package unnamed

/**
 * The camera's filter strip flattened: every filter of every group in order, and for each group the
 * position of its first filter in that list.
 */
data class FilterListData(
    val itemList: List<FilterControllerListItem>,
    val offsetList: List<Int>,
)
