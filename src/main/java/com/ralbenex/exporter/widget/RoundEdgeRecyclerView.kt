/*
 * Draws a white rounded panel with a soft shadow behind a RecyclerView and clips its own drawing
 * and its children to the same rounded shape. onSizeChanged rebuilds the rectangle and path, inset
 * by padding, before onDraw and dispatchDraw use them.
 */
package com.ralbenex.exporter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class RoundEdgeRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private val clipPath = Path()
    private var roundRect = RectF()
    private val shadowPaint = Paint()

    init {

        shadowPaint.setShadowLayer(
            20f, 0f, 15f, Color.parseColor("#40C6BCBC")
        )
        shadowPaint.isDither = true
        shadowPaint.isAntiAlias = true
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.color = Color.WHITE
    }

    /**
     * Children are clipped to the rounded path, so items at the edges are cut along the corners.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }


    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The panel is drawn before clipping, so its shadow blur can spread outside the path;
        // restore removes the clip again afterwards.
        canvas.drawRoundRect(roundRect, 250f, 250f, shadowPaint)
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        roundRect = RectF(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            (w - paddingEnd).toFloat(),
            (h - paddingBottom).toFloat()
        )
        // The path uses the same fixed 250 px corner radius as the panel drawn in onDraw.
        clipPath.addRoundRect(roundRect, 250f, 250f, Path.Direction.CCW)
    }
}
