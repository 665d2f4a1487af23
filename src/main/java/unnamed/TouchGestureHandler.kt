package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent

/**
 * While tracking, follows one finger in image coordinates (through the inverse of the draw
 * matrix) and draws a ring where it is, so the user sees the point under the finger.
 */
class TouchGestureHandler(context: Context) {
    private val density = context.resources.displayMetrics.density
    private val inverse = Matrix()
    private val point = FloatArray(2)
    private var tracking = false
    private var down = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFFFFF.toInt()
    }

    fun setTracking(enable: Boolean) {
        tracking = enable
        if (!enable) down = false
    }

    fun isTracking(): Boolean = tracking

    /** True while a tracked finger is down. */
    fun isInProgress(): Boolean = tracking && down

    fun reset() {
        down = false
    }

    /** Updates the tracked point from a one-finger event; onChange runs when the ring moves. */
    fun handleTouch(event: MotionEvent, matrix: Matrix, onChange: () -> Unit) {
        if (!tracking) return
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount > 1 || !matrix.invert(inverse)) {
                    down = false
                } else {
                    point[0] = event.x
                    point[1] = event.y
                    inverse.mapPoints(point)
                    down = true
                }
                onChange()
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                down = false
                onChange()
            }
        }
    }

    /** Draws the ring on a canvas already in image coordinates of a width x height image. */
    fun drawOverlay(canvas: Canvas, width: Int, height: Int) {
        if (!tracking || !down) return
        if (point[0] < 0f || point[1] < 0f || point[0] > width || point[1] > height) return
        val scale = canvas.matrix.let { val v = FloatArray(9); it.getValues(v); v[Matrix.MSCALE_X] }
        val px = if (scale > 0f) 1f / scale else 1f
        paint.strokeWidth = 2f * density * px
        canvas.drawCircle(point[0], point[1], 16f * density * px, paint)
    }
}
