package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * segmentCount must be nonzero, since angleStep divides by it and zero throws ArithmeticException
 * during construction.
 */
internal class RotatingDotRing(
    private var color: Color,
    private var strokeWidth: Dp,
    private var radiusFraction: Float,
    private val strokeCap: StrokeCap,
    private val segmentCount: Int,
) {
    // Frame rate for rotation
    private val frameRate = 20L

    // Alpha the segments fade towards
    private var alpha: Int = 0

    // The offset of the current rotation
    private val offsetState: MutableIntState = mutableIntStateOf(0)
    private val offset get() = offsetState.intValue

    // The number of degrees to move the angle of each dot
    private val angleStep = 360 / segmentCount

    var colors = Array(segmentCount, createColors(color))

    fun draw(scope: DrawScope) {
        val center = Offset(scope.size.width / 2f, scope.size.height / 2f)
        // The radius is a fraction of the shorter side, so the ring fits a non-square canvas.
        val radius = scope.size.width.coerceAtMost(scope.size.height) * radiusFraction
        var dotStrokeWidth = with(scope) { strokeWidth.toPx() }

        // Calculate a default stroke width if one was not specified
        if (dotStrokeWidth == 0f) {
            // With an angleStep of 45 and a radius of 100, cos(22°) × 50 ≈ 46.4 is halved to about
            // 23 px.
            dotStrokeWidth = offsetX(angleStep / 2, radius / 2) / 2
        }
        // Higher indices sit at smaller angles, so as the offset grows the fainter dots trail the
        // opaque first one.
        colors.forEachIndexed { index, itemColor ->
            // the rotation angle of an item = -(space between dots * index) + rotation offset
            val angle = (-angleStep * index) + offset
            // The angle of the end point, the same as the start angle
            val nextAngle = (-angleStep * index) + offset

            // The start point of the line
            val start = Offset(
                center.x + offsetX(angle, radius / 2),
                center.y + offsetY(angle, radius / 2)
            )
            // The end point of the line
            val end = Offset(
                center.x + offsetX(nextAngle, radius - dotStrokeWidth / 2),
                center.y + offsetY(nextAngle, radius - dotStrokeWidth / 2)
            )
            // The end stops half a stroke inside the radius so a round or square cap reaches it
            // without crossing it.
            scope.drawLine(
                color = itemColor,
                start = start,
                end = end,
                strokeWidth = dotStrokeWidth,
                cap = strokeCap
            )
        }
    }

    /**
     * Animate the lines around the center.
     */
    suspend fun animate(targetColor: Color, targetStrokeWidth: Dp, targetRadiusFraction: Float) {
        // Update stroke width
        strokeWidth = targetStrokeWidth

        // Update radius size
        radiusFraction = targetRadiusFraction

        // Update new colors
        if (color != targetColor) {
            colors = Array(segmentCount, createColors(targetColor))
            color = targetColor
        }

        // start the animation
        while (true) {
            // Increment the offset
            offsetState.intValue = offset + angleStep
            // Delay the execution of the next animation frame to get a specific frame rate
            delay(1000 / frameRate)
        }
    }

    /**
     * Index 0 keeps the full alpha of the colour and each later index loses stepAlpha, so alpha 1
     * with 8 segments gives 1, 0.875 … 0.125.
     */
    private fun createColors(color: Color): (Int) -> Color {
        val r = color.red
        val g = color.green
        val b = color.blue
        val endAlpha = color.alpha
        val stepAlpha = (abs(endAlpha - alpha) / segmentCount)
        return {
            Color(r, g, b, endAlpha - (stepAlpha * it))
        }
    }

    /**
     * Angles are in degrees, and screen y points down, so growing angles turn clockwise.
     */
    private fun offsetX(angle: Int, radius: Float): Float =
        (radius * cos(angle * PI / 180)).toFloat()

    private fun offsetY(angle: Int, radius: Float): Float =
        (radius * sin(angle * PI / 180)).toFloat()
}
