package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf

import com.ralbenex.newphotofix.R

/**
 * 调节滑块状态管理
 *
 * 管理调节面板中的滑块，包括：
 * - 滑块状态的创建和管理
 * - 滑块重置功能
 * - 滑块范围配置
 *
 */
class AdjustSliderState(
    val grid: Array<IntArray>,
    private var rangeMin: Float = -100f,
    private var rangeMax: Float = 100f
) : AdjustmentState {

    var vibrance = mutableFloatStateOf(0f)//自然饱和度
    var saturation = mutableFloatStateOf(0f)//饱和度
    var temperature = mutableFloatStateOf(0f) // 色温
    var warmth = mutableFloatStateOf(0f)

    /**
     * The order here must match adjustLabelIds, because collectValues pairs each label with the
     * slider at the same index. The list holds the state objects present at construction, so
     * reassigning one of the properties above leaves the list on the old state.
     */
    var sliders: List<MutableFloatState> = listOf(
        vibrance,
        saturation,
        temperature,
        warmth,
    )

    @Suppress("UNCHECKED_CAST")
    override val states: List<MutableState<Float>> get() = sliders as List<MutableState<Float>>
    override val adjustLabelIds: List<Int> get() = listOf(
        R.string.imagefix_adjust_vibrance,
        R.string.imagefix_adjust_saturation,
        R.string.imagefix_adjust_temperature,
        R.string.imagefix_adjust_warmth
    )

    override var maxValue: Float
        get() = rangeMax
        set(value) { rangeMax = value }

    override var minValue: Float
        get() = rangeMin
        set(value) { rangeMin = value }

    /**
     * 根据标签资源ID设置对应滑块的值。
     */
    override fun setValueByLabel(labelResId: Int, value: Float) {
        // An id not listed here is ignored without error.
        when (labelResId) {
            R.string.imagefix_adjust_vibrance -> vibrance.floatValue = value
            R.string.imagefix_adjust_saturation -> saturation.floatValue = value
            R.string.imagefix_adjust_temperature -> temperature.floatValue = value
            R.string.imagefix_adjust_warmth -> warmth.floatValue = value
        }
    }

    /**
     * 将所有调节值重置为默认值（0）
     */
    override fun reset() {
        // Only the values are reset. The range bounds keep what minValue and maxValue last had
        // set.
        vibrance.floatValue = 0f
        saturation.floatValue = 0f
        temperature.floatValue = 0f
        warmth.floatValue = 0f
    }

    /**
     * 收集所有非默认调节值
     *
     * @param out 收集结果的 Map，key 为 AdjustKey，value 为调节值
     */
    fun collectValues(out: MutableMap<Int, Float>) {
        // Zero counts as unchanged and is skipped. A key already in out for a slider that is now
        // zero stays in place.
        val labels = adjustLabelIds
        for (i in labels.indices) {
            val labelResId = labels[i]
            val value = sliders[i].floatValue
            if (value != 0f) {
                out[AdjustKeyMapper.toAdjustKey(labelResId)] = value
            }
        }
    }

    /**
     * 检查是否有任何调节值不是默认值（0）
     */
    override fun hasChanges(): Boolean {
        return states.any { it.value != 0f }
    }
}
