package unnamed

/**
 * State of the flash control. When isExpanded is false the icon is dimmed and takes no clicks. Lambdas take part in
 * the generated equals.
 */
data class FlashControlState(
    val flashMode: Int,
    val isExpanded: Boolean,
    val isShowOptions: Boolean,
    val onClick: () -> Unit,
    val onSelect: (Int) -> Unit,
)
