/*
 * Hue-only slider state over 0 to 360 degrees that paints its whole bar as a rotated rainbow
 * gradient. hueOffset rotates both the gradient colors and the hue read back from the slider
 * fraction. Dragging is turned off.
 */
package unnamed

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlin.math.roundToInt

private fun formatDegrees(value: Float): String = value.roundToInt().toString()

/**
 * 仅色相维度的滑块（H：0–360°）。
 */
class HueSlider2(
    val hueOffset: Float = 315f,
    step: Float = 0f,
    initialOffset: Float = 0f,
    thumbWidth: Dp = 16.dp,
    trackHeight: Dp = 3.dp,
    thumbHeight: Dp = 2.5.dp,
    enabled: Boolean = true,
    initialValue: Float = Float.NaN,
    valueMapper: ValueMapper = FloatRangeMapper(0f, 100f),
    formatter: (value: Float) -> String = ::formatDegrees,
) : PainterSliderState(
    valueRange = 0f..360f,
    step = step,
    value = initialOffset,
    sliderWidth = thumbWidth,
    trackHeight = trackHeight,
    sliderCenterRadius = thumbHeight,
    enabled = enabled,
    curV = initialValue,
    mapper = valueMapper,
    formatter = formatter,
) {

    // With the default offset 315, fraction 0.5 gives 180 + 315 = 495, and 495 % 361 = 134; the
    // result is then clamped to 0..360.
    fun fractionToHue(fraction: Float): Float {
        val h = (fraction * 360f + hueOffset) % 361f
        return h.coerceIn(0f, 360f)
    }

    fun getCurrentHue(): Float {
        return fractionToHue(getFraction())
    }

    // One color per index at full saturation and half lightness, starting at the offset: index 0
    // is hue 315 and index 46 wraps to hue 0.
    private fun buildHueColors(): List<Color> = List(361) { idx ->
        val hue = ((idx + hueOffset.toInt()) % 361).toFloat().coerceIn(0f, 360f)
        Color.hsl(hue, saturation = 1f, lightness = 0.5f)
    }

    override fun createDefaultBrush(): Brush = Brush.horizontalGradient(
        colors = buildHueColors(),
    )

    override fun canStartDrag(): Boolean = false

    // Draws a full-width pill centred vertically. Its height comes from the thumb height, and its
    // corner radius is half that height.
    override fun drawThumbImpl(scope: DrawScope) {
        with(scope) {
            val trackPx = getThumbHeight().toPx()
            val brush = getTrackBrush()
            drawRoundRect(
                brush = brush,
                topLeft = Offset(x = 0f, y = size.height / 2 - trackPx / 2),
                size = Size(size.width, trackPx),
                cornerRadius = CornerRadius(trackPx / 2)
            )
        }
    }

    // The track color stays the active color whatever the value.
    override fun updateTrackColor(value: Float, fraction: Float) {
        trackColorState.value = activeTrackColor
    }
}
