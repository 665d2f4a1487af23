/*
 * A slider state built on BaseSlider that converts between stored values and linear positions
 * through a ValueMapper and can draw its thumb with an optional Painter. An optional preset value,
 * curV, is kept as a 0..1 fraction of the range. That fraction drives when a drag starts, the tick
 * fractions, the track colour and the haptic feedback. Equality checks compare the formatter's
 * text for mapped values, so two values count as equal when they display the same. Call
 * setCurrentValue to move the preset after construction, because it updates the fraction and the
 * track colour together.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.ClosedFloatingPointRange

/**
 * 可以自定义拖动滑块样式的滑杆 (PainterSlider)
 *
 * 通过设置painter()来自定义滑块样式，该painter每次draw时动态绘制
 * 自定义数值->百分比/百分比->自定义数值，线性位置转换处理
 *
 * @param valueRange 数值逻辑区间
 * @param value 滑块的默认数值
 * @param mapper 自定义数值滑块的百分比与自定义数值转换方法
 * @param curV 预设数据点的数值，应用于线性位置转换
 * @param formatter 表示值为字符串显示的格式
 */
open class PainterSliderState(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float = rangeMidpoint(valueRange),
    step: Float = 0f,
    sliderWidth: Dp = 16.dp,
    trackHeight: Dp = 3.dp,
    sliderCenterRadius: Dp = 2.5.dp,
    enabled: Boolean = true,
    curV: Float = Float.NaN, // 预设数据点的数值，用于振动反馈和滑杆颜色
    // 自定义数值滑块时必须设置，将线性滑块位置换算成参数比例
    private val mapper: ValueMapper,
    private val formatter: (value:Float)->String,
) : BaseSlider(
    valueRange,
    value,
    step,
    sliderWidth,
    trackHeight,
    sliderCenterRadius,
    enabled
) {

    // 滑块样式Painter，为空时使用默认滑块绘制
    var painter: Painter? = null

    /**
     * 预设数据点的数值
     */
    private var curV: Float = curV

    // 预设数据点的线性位置
    var curValueFraction: Float = if (curV.isNaN() || curV == valueRange.start) Float.NaN
                               else ((curV - valueRange.start) / rangeLength(valueRange))
                                                                            .coerceIn(0f, 1f)

    // 将自定义数值转换成线性精度
    fun linearOf(value: Float): Float =
        mapper.map(value, valueRange.start, valueRange.endInclusive)

    // 当前线性精度
    val linearValue get() = mapper.map(value, valueRange.start, valueRange.endInclusive)


    // 当前值设置
    fun setCurrentValue(current: Float) {
        // Uses the same rule as the constructor. A NaN value, or one equal to the range start,
        // gives NaN, which means there is no preset point. Any other value gives a fraction
        // clamped to 0..1; for example, range 0..10 with a value of 2.5 gives 0.25.
        curV = current
        curValueFraction = if (curV.isNaN() || curV == valueRange.start) Float.NaN
                           else ((curV - valueRange.start) / rangeLength(valueRange))
                                                                    .coerceIn(0f, 1f)
        // The overriding updateTrackColor reads only newValue, so passing the current value twice
        // just re-checks the colour against the new preset.
        updateTrackColor(value, value) // 更新滑杆颜色
    }

    // 按线性位置设置数值
    fun withLinearValue(value: Float) = apply {
        // Turns the linear position back into a value with unmap before setting it. Because of
        // apply, the call returns this and can be chained like withPainter.
        coerceAndSetValue(mapper.unmap(value,
            valueRange.start,
            valueRange.endInclusive))
    }

    fun withPainter(mPainter: Painter?) = apply {
        painter = mPainter
    }

    /**
     * 通过线性参数得到实际应用值
     *
     * @param value 线性精度
     */
    fun valueOfLinear(value: Float): Float {
        val v = mapper.unmap(value,valueRange.start,valueRange.endInclusive)
        return v
    }

    /**
     * Formats the mapped value, which is the same text formatForCompare produces, so the displayed
     * text matches what the equality checks use.
     */
    fun formatValue(value: Float): String {
        val f = mapper.map(value, valueRange.start, valueRange.endInclusive)
        return formatter(f)
    }

    // 用于比较的数值显示文本
    private fun formatForCompare(value: Float): String {
        return formatter(mapper.map(value, valueRange.start, valueRange.endInclusive))
    }

    override fun updateTrackColor(oldValue: Float, newValue: Float) {
        // 根据手势当前自定义数值与当前数值比较，骨架线样式动态变化
        val isEqualAtCurV = if (curV.isNaN()) formatForCompare(newValue) == formatForCompare(valueRange.start) else formatForCompare(newValue) == formatForCompare(curV)

        // The track uses inActiveTrackColor while the displayed value matches curV, or matches the
        // range start when there is no preset, and activeTrackColor otherwise.
        if (isEqualAtCurV)// 在当前位置换颜色
            trackColorState.value = inActiveTrackColor
        else trackColorState.value = activeTrackColor

    }

    /**
     * 将自定义滑块移动边界与预设数据点边界加码震动反馈
     * @param oldValue 旧值
     * @param newValue 新值
     * @param fromDrag 是否拖动造成的边界
     */
    override fun performBoundaryFeedback(oldValue: Float, newValue: Float, fromDrag: Boolean) {
        // Only drags vibrate; value changes made in code return here.
        if (!fromDrag){
            return
        }
        // 数值刻度边界振动
        val isEqualAtBoundary =
            formatForCompare(newValue) == formatForCompare(valueRange.start) || formatForCompare(newValue) == formatForCompare(
                valueRange.endInclusive)
        // Despite its name, this is true when the new and old texts differ. That makes the device
        // vibrate once on reaching an edge rather than on every move that stays there.
        val isEqualAtOldValueWithNewBoundary = formatForCompare(newValue) != formatForCompare(oldValue)
        // 新值到达边缘且与旧值不同
        if (isEqualAtBoundary && isEqualAtOldValueWithNewBoundary)
            if (isEnabled) Haptics.vibrate(100)

        // 取值预设中间数据点边界
        if (!curV.isNaN()) {
            val isEqualAtCurV = formatForCompare(newValue) == formatForCompare(curV)
            val isEqualAtOldValueWithCurV = formatForCompare(oldValue) == formatForCompare(curV)
            // Vibrates only on the step that first lands on the preset's displayed value.
            if (isEqualAtCurV && (!isEqualAtOldValueWithCurV))
                if (isEnabled) Haptics.vibrate(100)
        }

    }

    /**
     * 有预设数据点时，当前百分比与预设数据点百分比不同才开始拖动
     */
    override fun isStartDrag() =
        when (curValueFraction.isNaN()) {
            // With a preset fraction, a drag starts only once the current fraction differs from
            // it.
            true -> super.isStartDrag()
            false -> fraction != curValueFraction
        }

    /**
     * 设置了painter时用它绘制滑块，否则使用默认绘制
     * @param drawScope
     * @param radio 滑块绘制大小
     * @param centerPoint 滑块中心点
     */
    override fun drawSliderCircle(drawScope: DrawScope, radio: Float, centerPoint: Offset) {
        // 图像样式需要定制时
        painter?. let {  // 如果未传有预设样式painter则使用系统滑块进行绘制
            with(drawScope.drawContext) {
                val previousSize = size
                this.canvas.save()
                try {
                    // Shifts the origin so that a radio-by-radio box is centred on centerPoint.
                    // For example, a centre of (50,20) with radio 16 puts the box's corner at
                    // (42,12).
                    this.transform.translate(
                        centerPoint.x - radio / 2,
                        centerPoint.y - radio / 2
                    )
                    with(it) { drawScope.draw(Size(radio, radio)) }
                } finally {
                    // Restoring in finally keeps the translation and any size change made by the
                    // painter from leaking into later drawing, even if draw throws.
                    this.canvas.restore()
                    size = previousSize
                }
            }
        } ?: super.drawSliderCircle(drawScope,radio,centerPoint)
    }

    override fun getTickFractions(): FloatArray {
        // With a preset point, the ticks are the current fraction and the preset's, smaller first.
        // For example, a fraction of 0.7 and a preset of 0.3 give [0.3, 0.7].
        return if (curValueFraction.isNaN())
            super.getTickFractions()
        else {
            val t=
                if (fraction < curValueFraction)
                    floatArrayOf(fraction,curValueFraction)
                else
                    floatArrayOf(curValueFraction,fraction)
            return t}
    }

}
