package com.ralbenex.commont.render.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * The rotation ruler under a crop frame: one tick a degree from -45 to 45, a mark in the middle.
 * Dragging it sideways moves the angle ([progress]); the listener hears the start, each change and
 * the end of a drag.
 */
class ScaleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    interface OnScaleChangeListener {
        fun onProgressChanged(view: ScaleView, progress: Float, fromUser: Boolean)

        /** A drag begins; returning false ignores this drag. */
        fun onScaleStart(view: ScaleView): Boolean

        fun onScaleEnd(view: ScaleView)
    }

    private val minValue = -45f
    private val maxValue = 45f
    private val stepPx = 8f * resources.displayMetrics.density
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = resources.displayMetrics.density
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeWidth = 2f * resources.displayMetrics.density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 12f * resources.displayMetrics.scaledDensity
    }

    private var listener: OnScaleChangeListener? = null
    private var lastX = 0f
    private var dragging = false

    var progress = 0f
        private set

    fun setOnScaleChangeListener(listener: OnScaleChangeListener?) {
        this.listener = listener
    }

    /** Sets the angle (clamped to -45..45) and tells the listener with [fromUser]. */
    fun setProgress(value: Float, fromUser: Boolean) {
        val clamped = value.coerceIn(minValue, maxValue)
        if (clamped == progress) return
        progress = clamped
        invalidate()
        listener?.onProgressChanged(this, clamped, fromUser)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = listener?.onScaleStart(this) ?: true
                lastX = event.x
                isPressed = dragging
                parent?.requestDisallowInterceptTouchEvent(dragging)
                return dragging
            }

            MotionEvent.ACTION_MOVE -> if (dragging) {
                // Dragging right turns the ruler to lower angles, as the ticks follow the finger.
                setProgress(progress - (event.x - lastX) / stepPx, true)
                lastX = event.x
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                isPressed = false
                listener?.onScaleEnd(this)
            }
        }
        return dragging
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val bottom = height.toFloat()
        val tickTop = bottom * 0.6f
        val longTickTop = bottom * 0.45f
        var degree = minValue.toInt()
        while (degree <= maxValue.toInt()) {
            val x = centerX + (degree - progress) * stepPx
            if (x in 0f..width.toFloat()) {
                canvas.drawLine(x, if (degree % 15 == 0) longTickTop else tickTop, x, bottom, tickPaint)
            }
            degree++
        }
        canvas.drawLine(centerX, longTickTop, centerX, bottom, markPaint)
        canvas.drawText("${progress.roundToInt()}°", centerX, longTickTop - textPaint.descent(), textPaint)
    }
}
