/*
 * Draws a gray filled disc with a green pie wedge over it that shows a progress fraction.
 * onSizeChanged records the view size and the wedge bounds, setProgress turns the fraction into a
 * sweep angle and redraws, and onDraw paints both shapes from that state.
 */
package com.ralbenex.telsatec.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ViewCircle @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, set, defStyle) {
    private var viewWidth = 0
    private var viewHeight = 0
    private var bgPaint: Paint
    private var progressPaint: Paint
    private var sweepAngle = 0
    private val arcBounds = RectF()
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the width, so the disc fills the view only when the view is square.
        canvas.drawCircle(
            viewWidth / 2.0f,
            viewHeight / 2.0f,
            viewWidth / 2.0f,
            bgPaint
        )
        // Android measures angles clockwise from three o'clock, so 90 starts the wedge at the
        // bottom.
        val startAngle = 90.0f
        canvas.drawArc(
            arcBounds, startAngle,
            sweepAngle.toFloat(), true, progressPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // Sets left, top, right and bottom to 0, 0, w, h so the wedge spans the whole view.
        arcBounds[0f, 0f, w.toFloat()] = h.toFloat()
    }

    fun setProgress(progress: Float) {
        // For example, 0.25 gives 90 degrees, a quarter wedge. toInt truncates, so 0.999 gives
        // 359.
        sweepAngle = (progress * 360f).toInt()
        invalidate()
    }

    init {
        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.isDither = true
        bgPaint.color = Color.GRAY
        progressPaint = Paint()
        progressPaint.isAntiAlias = true
        progressPaint.isDither = true
        progressPaint.color = Color.GREEN
    }
}
