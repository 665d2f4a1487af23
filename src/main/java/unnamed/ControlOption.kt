package unnamed

/**
 * One option of an expandable side control: the drawable it shows and the value handed to onSelect when it is
 * tapped.
 */
data class ControlOption(
    val iconRes: Int,
    val value: Any?,
)
