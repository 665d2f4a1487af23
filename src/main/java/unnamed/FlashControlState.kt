package unnamed

/**
 * State of the flash control. When isExpanded is false the icon is dimmed and takes no clicks. Lambdas take part in
 * the generated equals.
 */
data class FlashControlState(
    val flashMode: Int,
    val isShowOptions: Boolean,
    val isExpanded: Boolean,
    val onClick: () -> Unit,
    val onSelect: (Int) -> Unit,
)
