/*
 * Holds one panel button's icons, label, click handler and slider values. Its status holds a value
 * from the PanelType constants, and isSelected is derived from that status.
 */
package unnamed

import androidx.compose.runtime.MutableState

data class FunctionPanelBean(
    val iconRes: Int,
    val iconResSelectHide: Int,
    val textRes: Int,
    val onClick: (Int) -> Unit,
    var status: MutableState<Int>,
    var level: Float = 25f,
    var size: Float = 25f,
    var hardness: Float = 25f
) {
    /**
     * SOURCE retention keeps the annotation out of the runtime, while its constants stay usable.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PanelType {
        companion object {
            const val TYPE_NORMAL = 0
            const val TYPE_ACTIVE = 1
            const val TYPE_HIDDEN = 2
        }
    }

    val isSelected: Boolean
        get() = status.value == PanelType.TYPE_ACTIVE
}
