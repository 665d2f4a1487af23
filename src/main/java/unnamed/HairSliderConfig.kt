/*
 * Maps each slider type number to its default value, label string, value range and display range,
 * and picks which types to show for a color choice. getOptionTypes keeps its last answer in
 * selection and returns it again for an equal choice and the same size flag. An unknown type
 * reports through DebugAssert.fail and then falls back to 0, 0f or null.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.hairstyle.slider.StainParameterPool

class HairSliderConfig {

    /**
     * 自定义颜色可用的滑动条类型。
     * 类型取值：0 等级，1 伽马，2 饱和度，3 色相，4 尺寸。
     */
    val fullOptionTypes = listOf(
        0,
        1,
        2,
        3,
    )

    /** 普通静态颜色可用的滑动条类型。*/
    val colorOptionTypes = listOf(
        0,
        1,
        2,
    )

    /** 黑白颜色可用的滑动条类型。*/
    val neutralOptionTypes = listOf(
        0,
        1,
    )

    /** 缓存上一次查询的滑动条类型结果。*/
    private class SelectionState {
        // Starts as NoneColor, which getOptionTypes returns on before checking the cache, so the
        // first real choice always misses it.
        var selected: ColorChoice = ColorChoice.NoneColor()
        var includeAll: Boolean = false
        var options: List<Int> = emptyList()
    }

    private val selection = SelectionState()

    /** 默认色相值。 */
    val defaultHue: Float = 315f

    /** 染色参数池。 */
    val parameterPool by lazy { StainParameterPool() }

    /** 获取滑动条默认值。*/
    @Stable
    fun getSliderValue(type: Int): Float {
        return when (type) {
            0 -> 0.8f

            1 -> 1f

            2 -> 0f

            3 -> 126f
            // 尺寸默认值：显示值 50 映射到取值范围
            4 -> {
                // Type 4 has range 20f..240f in getValueRange, so the !! cannot fail here.
                val valueRange = getValueRange(4)!!
                val displayRange = getDisplayRange(4)
                // Maps display value 50 on the 1..100 size scale into the 20..240 value range, so
                // changing either range moves this default.
                FloatRangeMapper(displayRange.start, displayRange.endInclusive)
                    .map(50f, valueRange.start, valueRange.endInclusive)
            }

            else -> this.run {
                // If fail returns, 0f is the fallback.
                DebugAssert.fail("type is invalid")
                0f
            }
        }
    }

    /** 获取标签文本。*/
    @get:Stable
    val Int.labelResId
        get() = when (this) {

            0 -> com.ralbenex.commont.R.string.level
            1 -> R.string.hair_gamma
            2 -> R.string.hair_saturation
            3 -> R.string.hair_hue
            4 -> R.string.label_size
            else -> this.run {
                DebugAssert.fail("type is invalid")
                0
            }
        }

    /** 获取滑动条取值范围。*/
    @Stable
    fun getValueRange(type: Int): ClosedFloatingPointRange<Float>? {
        return when (type) {
            0 -> 0f..1f
            1 -> 0.6f..1.4f
            2 -> -0.15f..0.15f
            3 -> 0f..360f
            4 -> 20f..240f
            else -> this.run {
                DebugAssert.fail("type is invalid")
                null
            }
        }
    }

    /** 获取滑动条显示的取值范围。*/
    @Stable
    fun getDisplayRange(type: Int): ClosedFloatingPointRange<Float> {
        // Every type other than 4, unknown ones included, shows 0..100 without asserting.
        return when (type) {
            // 尺寸特殊处理
            4 -> 1f..100f
            else -> 0f..100f
        }
    }

    /**
     * 获取滑动条选项类型。
     *
     * @param colorChoice 颜色选择结果。
     * @param includeSize 是否包含尺寸选项。
     */
    @Stable
    fun getOptionTypes(colorChoice: ColorChoice, includeSize: Boolean): List<Int> {
        if (colorChoice is ColorChoice.NoneColor) {
            return emptyList()
        }
        // 命中缓存时直接返回
        if (colorChoice == selection.selected && selection.includeAll == includeSize) {
            return selection.options
        }

        var optionTypes = when (colorChoice) {
            is ColorChoice.CustomColor -> fullOptionTypes
            is ColorChoice.StaticColor -> {
                val color = colorChoice.staticColor
                when (color) {
                    // Only exact White or Black drop saturation, and any other static color keeps
                    // types 0..2.
                    Color.White, Color.Black -> neutralOptionTypes
                    else -> colorOptionTypes
                }
            }

            else -> emptyList()
        }

        // 包含尺寸
        if (includeSize) {
            // Size goes first, so a non-neutral static color with size gives [4, 0, 1, 2].
            optionTypes = listOf(4) + optionTypes
        }

        // 更新缓存
        selection.also {
            it.selected = colorChoice
            it.includeAll = includeSize
            it.options = optionTypes
        }

        return optionTypes
    }
}
