/*
 * Holds the photo-fix grain, vignetting and sharpen sliders as Compose float states. The states
 * list and adjustLabelIds line up by index, which lets hasChanges and collectValues walk them
 * together. Labels route writes through setValueByLabel. reset zeros all three values, and every
 * value counts as a change once it is nonzero.
 */
package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import com.ralbenex.newphotofix.R

/**
 * 照片修复调节 Provider。
 *
 * - 支持颗粒/晕影/锐化。
 * - 默认范围 0:100。
 * - 变更判断与导出统一走 states。
 */
class ImageFixAdjustState2(
    override var minValue: Float = 0f,
    override var maxValue: Float = 100f
) : AdjustmentState {
    /** 锐化强度。 */
    var sharpenState: MutableFloatState = mutableFloatStateOf(0f)
    /** 晕影强度。 */
    var vignettingState: MutableFloatState = mutableFloatStateOf(0f)
    /** 颗粒强度。 */
    var grainState: MutableFloatState = mutableFloatStateOf(0f)

    /**
     * Order must match adjustLabelIds, because collectValues pairs them by index. The list
     * holds the state objects present at construction; assigning new objects to the properties
     * later does not update it.
     */
    override val states: List<MutableFloatState> = listOf(
        grainState,
        vignettingState,
        sharpenState,
    )

    /**
     * Label ids other than the three adjust strings are ignored.
     */
    override fun setValueByLabel(
        stringId: Int,
        value: Float
    ) {
        when (stringId) {
            R.string.imagefix_adjust_grain -> grainState.floatValue = value
            R.string.imagefix_adjust_vignetting -> vignettingState.floatValue = value
            R.string.imagefix_adjust_sharpen -> sharpenState.floatValue = value
        }
    }

    override val adjustLabelIds: List<Int>
        get() = listOf(
            R.string.imagefix_adjust_grain,
            R.string.imagefix_adjust_vignetting,
            R.string.imagefix_adjust_sharpen,
        )

    override fun hasChanges(): Boolean {
        // Any nonzero value, negative ones included, counts as a change.
        return states.any { it.floatValue != 0f }
    }

    override fun reset() {
        sharpenState.floatValue = 0f
        vignettingState.floatValue = 0f
        grainState.floatValue = 0f
    }

    /**
     * Writes only nonzero values and never removes keys already in the map. For example, grain 30
     * with the other two at 0 adds a single entry under toAdjustKey(grain label) = 30f.
     */
    fun collectValues(map: MutableMap<Int, Float>) {
        adjustLabelIds.forEachIndexed { index, stringId ->
            val value = states[index].floatValue
            if (value != 0f) {
                val key = AdjustKeyMapper.toAdjustKey(stringId)
                map[key] = value
            }
        }
    }

}
