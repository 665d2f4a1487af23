package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import com.ralbenex.newphotofix.R

class ImageAdjustState(
    private var minRange: Float = -100f,
    private var maxRange: Float = 100f
) : AdjustmentState {
    /**
     * Replacing one of these state objects desyncs it from adjustStates: updateStrength and
     * reset would write the new object while states, hasChanges and collectNonZero read the
     * old one.
     */
    var exposure: MutableFloatState = mutableFloatStateOf(0f)
    var brightness: MutableFloatState = mutableFloatStateOf(0f)
    var contrast: MutableFloatState = mutableFloatStateOf(0f)
    var highlights: MutableFloatState = mutableFloatStateOf(0f)
    var shadows: MutableFloatState = mutableFloatStateOf(0f)
    var whites: MutableFloatState = mutableFloatStateOf(0f)
    var blacks: MutableFloatState = mutableFloatStateOf(0f)

    // Captured once at construction, in the same order as adjustLabelIds
    private val adjustStates: List<MutableFloatState> =
        listOf(exposure, brightness, contrast, highlights, shadows, whites, blacks)

    override val adjustLabelIds
        get() = listOf(
            R.string.imagefix_adjust_exposure,
            R.string.imagefix_adjust_brightness,
            R.string.imagefix_adjust_contrast,
            R.string.imagefix_adjust_highlight,
            R.string.imagefix_adjust_shadows,
            R.string.imagefix_adjust_whites,
            R.string.imagefix_adjust_blacks
        )

    override val states: List<MutableState<Float>>
        get() = adjustStates

    override var minValue
        get() = minRange
        set(value) {
            minRange = value
        }
    override var maxValue
        get() = maxRange
        set(value) {
            maxRange = value
        }

    /**
     * type is one of the adjustLabelIds resource ids; any other id is ignored. Values are not
     * clamped to minValue or maxValue here.
     */
    override fun setValueByLabel(type: Int, value: Float) {
        when (type) {
            R.string.imagefix_adjust_exposure -> exposure.floatValue = value
            R.string.imagefix_adjust_brightness -> brightness.floatValue = value
            R.string.imagefix_adjust_contrast -> contrast.floatValue = value
            R.string.imagefix_adjust_highlight -> highlights.floatValue = value
            R.string.imagefix_adjust_shadows -> shadows.floatValue = value
            R.string.imagefix_adjust_whites -> whites.floatValue = value
            R.string.imagefix_adjust_blacks -> blacks.floatValue = value
        }
    }

    fun collectNonZero(target: MutableMap<Int, Float>) {
        // Relies on adjustLabelIds and adjustStates sharing order. Zero entries are skipped, not
        // removed: with contrast 12 and all else 0, only contrast's key is written, and any older
        // exposure entry in target stays.
        adjustLabelIds.forEachIndexed { index, type ->
            val value = adjustStates[index].floatValue
            if (value != 0f) {
                target[AdjustKeyMapper.toAdjustKey(type)] = value
            }
        }
    }

    override fun hasChanges(): Boolean {
        return states.any { it.value != 0f }
    }

    override fun reset() {
        exposure.floatValue = 0f
        brightness.floatValue = 0f
        contrast.floatValue = 0f
        highlights.floatValue = 0f
        shadows.floatValue = 0f
        whites.floatValue = 0f
        blacks.floatValue = 0f
    }
}
