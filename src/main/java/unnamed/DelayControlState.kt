/*
 * Holds a delay in seconds, whether options show, and their click and select callbacks.
 */
package unnamed

data class DelayControlState(
    val delaySeconds: Int,
    val showOptions: Boolean,
    val onClick: () -> Unit,
    val onSelect: (Int) -> Unit
)
