/*
 * Hue slider centred on its range midpoint: labels show the signed percentage of half the range,
 * ticks span from centre to thumb, and the hue is the thumb fraction times the range length plus
 * hueOffset. invoke lets it serve as a value formatter.
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

/**
 * 色相滑块。
 *
 * 该控件基于 [RoundedRangeBar] 实现，在其基础上增加了色相相关的算法：
 *
 * - 是否允许滑动：判断滑块是否处于中心位置。
 * - 将滑块数值转换为相对中心位置的百分比展示。
 * - 色相轨道为水平线性渐变色带，色值个数为范围长度加一。
 * - 滑块色相值计算：滑块占比对应的数值 + 色相偏移，对 360 取余。
 * - 边界反馈：跨过中心位置或到达两端时给予振动反馈。
 * - 轨道颜色：根据百分比是否为零切换颜色。
 */
open class HueSlider(
    range: ClosedFloatingPointRange<Float> = 0f..316f,
    value: Float = 1f,
) : RoundedRangeBar(
    range,
    rangeMidpoint(range),
    value,
    16.dp,
    5.dp,
    2.5.dp,
), Function1<Any, String> {

    /** 色相偏移值，用于计算真实色相数值。 */
    var hueOffset: Float = 0f

    /**
     * Built once per instance; getBrush returns this grey brush, while the hue gradient comes from
     * createDefaultBrush.
     */
    private val placeholderBrush by lazy {
        createPlaceholderBrush()
    }

    /** 真实色相数值 */
    fun currentHue(): Float {
        // E.g. fraction 0.5, length 316 and offset 300 give 458 % 360 = 98; a negative sum stays
        // negative after %, so coerceIn clamps it to 0.
        val rangeSize = rangeLength(valueRange)

        return ((fraction * rangeSize + hueOffset) % 360f)
            .coerceIn(0f, 360f)
    }

    /**
     * With midpoint 158 and length 316, a value of 237 gives 79 * 100 / 158 = 50, and a value of
     * 79 gives -50.
     */
    open fun formatValue(fp: Float): String {
        val range = valueRange
        val rangeSize = rangeLength(valueRange)
        val midPoint = rangeMidpoint(range)
        
        val percentage = ((fp - midPoint) * 100f / (rangeSize / 2f)).roundToInt()
        
        return percentage.toString()
    }

    override fun createDefaultBrush(): Brush =
        Brush.horizontalGradient(createColors())

    override fun getBrush(): Brush {
        return placeholderBrush
    }

    override fun canStartDrag(): Boolean {
        // 如果当前滑块不在零值位置才能开始拖动
        return fraction != 0.5f
    }

    /**
     * Active only when x2 rounds to zero percent, that is within half a percent of the midpoint.
     */
    override fun updateTrackColor(x1: Float, x2: Float) {
        trackColorState.value = if (toPercent(x2) == 0) activeTrackColor else inactiveTrackColor
    }

    /**
     * Sorted so the tick pair always runs from low to high.
     */
    override fun getTickFractions(): FloatArray {
        val tick = fraction
        return if (tick < 0.5f) {
            floatArrayOf(tick, 0.5f)
        } else {
            floatArrayOf(0.5f, tick)
        }
    }

    override fun performBoundaryFeedback(x1: Float, x2: Float, isLeft: Boolean) {
        if (!isLeft) return

        if (x1 == x2) return

        val range = valueRange
        val midPoint = rangeMidpoint(range)
        // A non-positive product means x2 reached or passed the midpoint; x1 at the midpoint is
        // excluded, so leaving the centre does not vibrate.
        if (x1 != midPoint && (x1 - midPoint) * (x2 - midPoint) <= 0) {
            // 跨过中心位置
            Haptics.vibrate(100)
            return
        }

        if (x2 == range.start || x2 == range.endInclusive) {
            // 到达端点
            Haptics.vibrate(100)
        }
    }

    private fun createColors() = buildList {
        // One color per unit plus one, e.g. size 316 gives 317 colors; offset 100 yields hues
        // 100..359 then 0..56.
        val count = (rangeLength(valueRange) + 1f).roundToInt()
        repeat(count) {
            val hue = ((hueOffset.toInt() + it) % 360).toFloat()
            add(Color.hsl(hue.coerceIn(0f, 360f), 1f, 0.5f))
        }
    }

    private fun toPercent(fp: Float): Int {
        val range = valueRange
        val rangeSize = rangeLength(valueRange)
        val midPoint = rangeMidpoint(range)

        return ((fp - midPoint) * 100f / (rangeSize / 2)).roundToInt()
    }

    //<editor-fold desc="作为 String 类型转换函数使用">
    override fun invoke(fp: Any): String {
        // A non-Number argument throws ClassCastException.
        return formatValue((fp as Number).toFloat())
    }
    //</editor-fold>

    companion object {
        private fun createPlaceholderBrush(): Brush {
            return SolidColor(Color(227, 227, 227, 102))
        }
    }
}
