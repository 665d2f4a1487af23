package unnamed

/**
 * What the focus panel reads and drives: auto or manual focus, the selected figure type, the
 * eraser, the slider of the current item and the panel's mode (0 and 5 show the action button,
 * other modes the item row).
 */
interface AutoFocusSelection {
    var isAutoEnabled: Boolean
    var isSelected: Boolean
    var isEraserActive: Boolean
    val isEnabled: Boolean
    val config: AdjustSliderState2
    val mode: Int
    val selectedType: Int

    fun getItemConfig(index: Int): AdjustSliderState2

    fun selectType(type: Int)

    /** The panel's action button. */
    fun hide()

    /** Switches between auto (true) and manual focus. */
    fun select(auto: Boolean, fromUser: Boolean) {
        isAutoEnabled = auto
    }
}
