package unnamed

/**
 * State of the grid toggle: whether the grid lines are on, and what a tap does.
 */
data class GridControlState(
    val isSelected: Boolean,
    val onClick: () -> Unit,
)
