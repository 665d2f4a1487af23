/*
 * Drags a corner handle to turn and scale the host's frame about its centre. onPress records the
 * pivot (the frame's centre), the touch point, and the starting distance, angle, rotation and
 * scale. onMove then turns the new distance into a zoom factor and the swept angle into a
 * rotation, and passes both to canvasHost around that pivot. It then stores the touch as the last
 * point. onPress must run before onMove, because onMove divides by startDistance and uses the
 * saved pivot.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class RotateHandle internal constructor(
    drawable: Drawable?,
    layerId: IntSize,
    renderer: ChartRenderer,
) :
    ShadowDrawable(drawable, layerId, renderer) {
    private var pivotX = 0f
    private var pivotY = 0f
    private var touchX = 0f
    private var touchY = 0f
    private var startDistance = 0f
    private var startRotation = 0f
    private var startAngle = 0f
    // Bottom-right corner of the frame.
    override val anchorCorner: Int = 3

    /**
     * atan2 gives radians in (-π, π]; callers convert the differences to degrees.
     */
    private fun angle(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val deltaX = x1 - x2
        val deltaY = y1 - y2
        return atan2(deltaY.toDouble(), deltaX.toDouble()).toFloat()
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt(
            (x1 - x2).pow(2.0f) + (y1 - y2)
                .pow(2.0f)
        )
    }

    // The layer the handle turns and scales: the host's frame.
    private fun layer(): TransformableRect = canvasHost.renderContext

    private var scale2 = 1f
    override fun onPress(change: PointerInputChange) {
        pivotX = layer().getCenterX()
        pivotY = layer().centerY
        touchX = change.position.x
        touchY = change.position.y
        startDistance = distance(
            touchX,
            touchY, pivotX, pivotY
        )
        scale2 = layer().getUniformScale()
        startAngle = angle(touchX, touchY, pivotX, pivotY)
        startRotation = layer().getRotation()
    }

    override fun onMove(change: PointerInputChange) {
        val x = change.position.x
        val y = change.position.y
        // Dividing by the live scale makes the factor relative: startDistance 100, now 150, scale2
        // 1 gives 1.5, and with the frame already at 1.2 this becomes 1.25.
        var scale = distance(x, y, pivotX, pivotY) / startDistance * scale2
        scale /= layer().getUniformScale()
        val currentRotate = layer().getRotation()
        // Near a multiple of 45 degrees the rotation follows the last touch point instead of the start
        if (abs(currentRotate % 45.0f) <= 3.5) {
            val touchDegrees = angle(touchX, touchY, pivotX, pivotY)
            val deltaDegrees =
                (Math.toDegrees((angle(x, y, pivotX, pivotY) - touchDegrees).toDouble()).toFloat())
            // The check is false for NaN and infinity, so no rotate or zoom is sent when, for
            // example, startDistance is zero.
            if (abs(deltaDegrees) <= Float.MAX_VALUE) canvasHost.onRotate(deltaDegrees, pivotX, pivotY)
            if (abs(scale) <= Float.MAX_VALUE) canvasHost.onZoom(scale, pivotX, pivotY)
        } else {
            // Start rotation plus the total swept angle gives the target; subtracting the current
            // rotation leaves the step: start 10, swept 30, current 35 gives 5.
            val deltaDegrees =
                (Math.toDegrees((angle(x, y, pivotX, pivotY) - startAngle).toDouble())
                    .toFloat() + startRotation - currentRotate)
            if (abs(deltaDegrees) <= Float.MAX_VALUE) canvasHost.onRotate(deltaDegrees, pivotX, pivotY)
            if (abs(scale) <= Float.MAX_VALUE) canvasHost.onZoom(scale, pivotX, pivotY)
        }
        canvasHost.dispose()
        // The last touch point feeds the incremental branch on the next move.
        touchX = x
        touchY = y
        invalidate()
    }

    override fun onRelease(change: PointerInputChange) {
    }
}
