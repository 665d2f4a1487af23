package unnamed

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Horizontal slider: a grey track across the width, the active part between the two tick
 * fractions in the accent brush, and a round thumb of [sliderWidth] at the current fraction.
 * Half a thumb (plus its outline) is kept free at each end so the thumb stays inside the bounds.
 */
open class BaseSlider(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
    sliderWidth: Dp = 16.dp,
    trackHeight: Dp = 3.dp,
    sliderCenterRadius: Dp = 2.5.dp,
    enabled: Boolean = true,
) : SliderScope(valueRange, value, step, sliderWidth, trackHeight, sliderCenterRadius, enabled) {

    @get:JvmName("valueRangeValue")
    val valueRange: ClosedFloatingPointRange<Float>
        get() = getValueRange()

    @get:JvmName("currentValue")
    val value: Float
        get() = getValue()

    @get:JvmName("currentFraction")
    val fraction: Float
        get() = getFraction()

    init {
        // updateDensity only builds the outline when the density changes, so the starting one needs it too.
        setThumbStroke(withDensity { Stroke(width = strokeWidth.toPx()) })
    }

    val isEnabled: Boolean
        get() = enabled

    val inActiveTrackColor
        get() = inactiveTrackColor

    /** Pixels kept free at both ends together: one thumb plus its outline. */
    private fun insetPx(): Float = withDensity { (thumbWidth + strokeWidth).toPx() }

    /** The active part of the track is drawn only while it has a length. */
    open fun isStartDrag(): Boolean = fraction > 0f

    override fun canStartDrag(): Boolean = isStartDrag()

    /** Thumb centre for the current fraction, vertically centred. */
    override fun coerceOffset(size: Size): Offset {
        val inset = insetPx()
        return Offset(inset / 2 + (size.width - inset) * fraction, size.height / 2)
    }

    /** Position along the drag axis in pixels; onDrag works with differences of it. */
    override fun offsetToFraction(offset: Offset): Float = offset.x

    override fun computeDragFraction(size: IntSize, dragDelta: Float): Float {
        val width = size.width - insetPx()
        if (width <= 0f) return fraction
        return (fraction + dragDelta / width).coerceIn(0f, 1f)
    }

    /** Start and end fraction of the active part of the track. */
    override fun getTickFractions(): FloatArray = floatArrayOf(0f, fraction)

    /** The active part, between the tick fractions. */
    override fun drawTrackImpl(drawScope: DrawScope) {
        with(drawScope) {
            val inset = insetPx()
            val ticks = getTickFractions()
            val width = size.width - inset
            val heightPx = getTrackHeight().toPx()
            val start = inset / 2 + width * ticks[0]
            val end = inset / 2 + width * ticks[ticks.size - 1]
            drawRoundRect(
                getBrush(),
                Offset(start, size.height / 2 - heightPx / 2),
                Size(end - start, heightPx),
                CornerRadius(heightPx / 2)
            )
        }
    }

    /** The whole track behind the thumb. */
    override fun drawThumbImpl(drawScope: DrawScope) {
        with(drawScope) {
            val inset = insetPx()
            val heightPx = getTrackHeight().toPx()
            drawRoundRect(
                getTrackBrush(),
                Offset(inset / 2, size.height / 2 - heightPx / 2),
                Size(size.width - inset, heightPx),
                CornerRadius(heightPx / 2)
            )
        }
    }

    override fun drawSliderCircles(drawScope: DrawScope, size: Float, offset: Offset) {
        drawSliderCircle(drawScope, size, offset)
    }

    /** Draws the thumb of diameter [radio] at [centerPoint]. */
    open fun drawSliderCircle(drawScope: DrawScope, radio: Float, centerPoint: Offset) {
        super.drawSliderCircles(drawScope, radio, centerPoint)
    }
}
