/*
 * Holds hue, saturation and lightness as Compose float states that start at 0. The panel reads
 * them through states and adjustLabelIds, which list them in the same order, so states[i] belongs
 * to adjustLabelIds[i]. Values are written by label id, and any nonzero value counts as an edit.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import com.ralbenex.newphotofix.R

/**
 * 数值范围调节面板逻辑
 *
 * @param minValue 调节值最小值
 * @param maxValue 调节值最大值
 */
class ImageFixAdjustState(
        val items: List<ColorRange>,
        override var minValue: Float = -100F,
        override var maxValue: Float = 100F
) : AdjustmentState {
    var hueState = mutableFloatStateOf(0F)
    var saturationState = mutableFloatStateOf(0F)
    var lightnessState = mutableFloatStateOf(0F)

    override val states: List<MutableState<Float>> = listOf(
            hueState,
            saturationState,
            lightnessState,
    )

    override val adjustLabelIds: List<Int>
        get() = listOf(
                R.string.imagefix_adjust_hue,
                R.string.imagefix_adjust_hsl_saturation,
                R.string.imagefix_adjust_lightness
        )

    override fun reset() {
        hueState.floatValue = 0f
        saturationState.floatValue = 0f
        lightnessState.floatValue = 0f
    }

    /**
     * A label id that matches none of the three is ignored. The value is stored as given, without
     * clamping to minValue or maxValue.
     */
    override fun setValueByLabel(labelId: Int, value: Float) {
        when (labelId) {
            R.string.imagefix_adjust_hue -> hueState.floatValue = value
            R.string.imagefix_adjust_hsl_saturation -> saturationState.floatValue = value
            R.string.imagefix_adjust_lightness -> lightnessState.floatValue = value
        }
    }

    /**
     * The comparison is exact, so even a tiny nonzero value reports a change.
     */
    override fun hasChanges(): Boolean {
        return hueState.floatValue != 0.0f ||
                saturationState.floatValue != 0.0f ||
                lightnessState.floatValue != 0.0f
    }
}
