package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent

/**
 * The rectangle the user drags over the video to mark an area. [onChanged] is told `true` when a
 * drag starts and `false` when the finger lifts, with the rectangle then in [rect].
 */
class SquareDrawDelegate(private val onChanged: (SquareDrawDelegate, Boolean) -> Unit) {

    /** The marked area in view coordinates; empty while nothing is marked. */
    val rect = RectF()

    private var viewWidth = 0
    private var viewHeight = 0
    private var startX = 0f
    private var startY = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#4058A2F9")
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.parseColor("#FF58A2F9")
    }

    fun onViewSizeChanged(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    fun handleTouch(event: MotionEvent): Boolean {
        val x = event.x.coerceIn(0f, viewWidth.toFloat())
        val y = event.y.coerceIn(0f, viewHeight.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = x
                startY = y
                rect.set(x, y, x, y)
                onChanged(this, true)
            }
            MotionEvent.ACTION_MOVE -> rect.set(minOf(startX, x), minOf(startY, y), maxOf(startX, x), maxOf(startY, y))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                rect.set(minOf(startX, x), minOf(startY, y), maxOf(startX, x), maxOf(startY, y))
                onChanged(this, false)
            }
        }
        return true
    }

    fun drawSelection(canvas: Canvas) {
        if (rect.isEmpty) return
        canvas.drawRect(rect, fillPaint)
        canvas.drawRect(rect, strokePaint)
    }

    fun clear() {
        rect.setEmpty()
    }

    /** [rect] mapped by [mapping], which fills the matrix and writes the mapped rect into its third argument. */
    fun transformRect(mapping: (Matrix, RectF, RectF) -> Unit): RectF {
        val out = RectF()
        mapping(Matrix(), RectF(rect), out)
        return out
    }
}
