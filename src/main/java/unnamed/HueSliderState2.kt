/*
 * Drives a two-phase color slider for one hue: the first half of the value range raises saturation
 * at full brightness, and the second half lowers brightness at full saturation. The gradient
 * brush, currentColor and currentOffset all read the same hue field. setHue swaps in a new brush
 * built from the updated hue, while the slider value from the base class picks a point along that
 * ramp.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.math.abs

class HueSliderState2(
    initialHue: Float,
    range: ClosedFloatingPointRange<Float> = 0f..2f,
    step: Float = 0.005f,
) : HueSlider(range, step) {
    @JvmField
    var hue = initialHue

    /**
     * Builds 101 stops: indices 0 to 49 give saturation index/50 (0 to 0.98), index 50 is the pure
     * hue, and indices 51 to 100 give brightness 1 - (index-50)/50, so index 75 yields brightness
     * 0.5 and index 100 is black.
     */
    fun buildGradientColors(): List<Color> = List(101) { index ->
        when {
            index < 50 -> {
                val saturation = (index / 50f).coerceIn(0f, 1f)
                Color.hsv(hue, saturation, 1f)
            }

            index == 50 -> Color.hsv(hue, 1f, 1f)
            else -> {
                val value = 1f - ((index - 50) / 50f).coerceIn(0f, 1f)
                Color.hsv(hue, 1f, value)
            }
        }
    }

    val currentColor: Color
        get() {
            val midpoint = rangeMidpoint(valueRange) - valueRange.start
            val relative = value - valueRange.start
            return when {
                // Example: with relative 0.5 and midpoint 1, saturation is 0.5; relative 1.5 falls
                // to the else branch and gives brightness 0.5.
                relative < midpoint -> {
                    val fraction = (relative / midpoint).coerceIn(0f, 1f)
                    Color.hsv(hue, fraction, 1f)
                }

                relative == midpoint -> Color.hsv(hue, 1f, 1f)
                else -> {
                    val fraction = ((relative - midpoint) / midpoint).coerceIn(0f, 1f)
                    Color.hsv(hue, 1f, 1f - fraction)
                }
            }
        }

    val currentOffset: Offset
        get() {
            val midpoint = rangeMidpoint(valueRange) - valueRange.start
            val relative = value - valueRange.start
            return when {
                // Uses the same split as currentColor, returned as (saturation, brightness), so x
                // and y both lie in 0..1.
                relative < midpoint -> {
                    val fraction = (relative / midpoint).coerceIn(0f, 1f)
                    Offset(fraction, 1f)
                }

                relative == midpoint -> Offset(1f, 1f)
                else -> {
                    val fraction = ((relative - midpoint) / midpoint).coerceIn(0f, 1f)
                    Offset(1f, 1f - fraction)
                }
            }
        }

    // 色相变化超过阈值时才重建渐变
    fun setHue(newHue: Float) {
        if (abs(hue - newHue) <= 0.0001) return
        hue = newHue
        // Runs after hue is assigned because createDefaultBrush reads it.
        getBrushStateHolder().value = createDefaultBrush()
    }

    override fun createDefaultBrush(): Brush =
        Brush.horizontalGradient(colors = buildGradientColors())

    // 按亮度权重取灰度，再与原色按比例混合
    fun blendWithLuma(color: Vector32, amount: Float): Color {
        val gray = fromGray(color.dot(LUMA_WEIGHTS))
        return toColor(gray.lerp(color, amount))
    }

    companion object {
        /**
         * The three weights sum to exactly 1.
         */
        val LUMA_WEIGHTS: Vector32 = rgb(0.2125f, 0.7154f, 0.0721f)
    }
}
