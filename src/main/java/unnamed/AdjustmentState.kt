package unnamed

import androidx.compose.runtime.MutableState

/**
 * The sliders of one adjust panel: a value per label, all within minValue..maxValue, with 0 as
 * the unchanged value.
 */
interface AdjustmentState {
    var minValue: Float
    var maxValue: Float

    /** One value per label, in the order of adjustLabelIds. */
    val states: List<MutableState<Float>>

    /** String resource ids naming the sliders. */
    val adjustLabelIds: List<Int>

    /** Puts every value back to 0. */
    fun reset()

    /** Sets the value of the slider named by labelId; other ids are ignored. */
    fun setValueByLabel(labelId: Int, value: Float)

    /** True when any value differs from 0. */
    fun hasChanges(): Boolean
}
