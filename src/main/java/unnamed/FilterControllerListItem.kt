/*
 * Pairs a filter with its group position and whether it starts or ends that group.
 */
package unnamed

data class FilterControllerListItem(
    val filter: Filter,
    val groupIndex: Int,
    val isFirstInGroup: Boolean,
    val isLastInGroup: Boolean
)
