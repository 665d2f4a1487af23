/*
 * Draws a vertical track centred across the view's width, highlights it from the thumb down to the
 * bottom, and draws a white thumb at the current value. progress changes only through setProgress,
 * which clamps to min..max, redraws and notifies, and setRange and every touch go through it. yOf
 * and valueAt are inverse mappings between value and y, with min at the bottom of the track.
 */
package com.ralbenex.commont.widget.seekbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralbenex.commont.R

/**
 * A seek bar laid out top to bottom: the top end is the maximum. Progress is a float in
 * [min, max]; the listener hears start, change (with fromUser) and stop of a drag.
 */
class VerticalSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface OnVerticalSeekBarChangeListener {
        fun onStartTrackingTouch(bar: VerticalSeekBar)
        fun onProgressChanged(bar: VerticalSeekBar, progress: Float, fromUser: Boolean)
        fun onStopTrackingTouch(bar: VerticalSeekBar)
    }

    private var min = 0f
    private var max = 100f
    var progress = 0f
        private set
    private var listener: OnVerticalSeekBarChangeListener? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var trackWidth: Float
    private var thumbRadius: Float

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar)
        min = a.getFloat(R.styleable.VerticalSeekBar_vsb_min, 0f)
        max = a.getFloat(R.styleable.VerticalSeekBar_vsb_max, 100f)
        // coerceIn throws if the layout's min is greater than its max.
        progress = a.getFloat(R.styleable.VerticalSeekBar_vsb_progress, min).coerceIn(min, max)
        trackPaint.color = a.getColor(R.styleable.VerticalSeekBar_vsb_progress_color, 0x66FFFFFF)
        selectPaint.color = a.getColor(R.styleable.VerticalSeekBar_vsb_progress_select_color, Color.WHITE)
        trackWidth = a.getDimension(R.styleable.VerticalSeekBar_vsb_progress_width, 4 * density)
        // The attribute gives the thumb's diameter; halving it makes the radius, 8 dp by default.
        thumbRadius = a.getDimension(R.styleable.VerticalSeekBar_vsb_thumb_width, 16 * density) / 2
        a.recycle()
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.strokeWidth = trackWidth
        selectPaint.strokeCap = Paint.Cap.ROUND
        selectPaint.strokeWidth = trackWidth
    }

    fun setOnVerticalSeekBarChangeListener(listener: OnVerticalSeekBarChangeListener?) {
        this.listener = listener
    }

    /** A max not above min is ignored. The progress is clamped into the new range. */
    fun setRange(min: Float, max: Float) {
        if (max <= min) return
        this.min = min
        this.max = max
        // Re-clamps the current value into the new range. Listeners hear it, as not from the user,
        // only if it actually moved.
        setProgress(progress, false)
    }

    fun setProgress(value: Float, fromUser: Boolean) {
        val clamped = value.coerceIn(min, max)
        // A repeated value is silent, including drag events that land on the same clamped
        // position.
        if (clamped == progress) return
        progress = clamped
        invalidate()
        listener?.onProgressChanged(this, progress, fromUser)
    }

    private fun trackTop() = paddingTop + thumbRadius
    private fun trackBottom() = height - paddingBottom - thumbRadius

    private fun yOf(value: Float): Float {
        val fraction = (value - min) / (max - min)
        // Depends on max being above min, which setRange keeps. Example: range 0..100, track from
        // 10 to 210 px, value 25 gives 210 - 0.25 * 200 = 160.
        return trackBottom() - fraction * (trackBottom() - trackTop())
    }

    private fun valueAt(y: Float): Float {
        val length = trackBottom() - trackTop()
        // Before layout the track has no length, so the current value comes back and a touch
        // changes nothing.
        if (length <= 0f) return progress
        // Example: track 10..210, y = 60 gives (210 - 60) / 200 = 0.75, which is 75 on a 0..100
        // range. Touches above or below the track clamp to max or min.
        val fraction = ((trackBottom() - y) / length).coerceIn(0f, 1f)
        return min + fraction * (max - min)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val thumbY = yOf(progress)
        canvas.drawLine(x, trackTop(), x, trackBottom(), trackPaint)
        // The selected part runs from the thumb to the bottom, covering min up to the current
        // value.
        canvas.drawLine(x, thumbY, x, trackBottom(), selectPaint)
        canvas.drawCircle(x, thumbY, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                setProgress(valueAt(event.y), true)
            }
            MotionEvent.ACTION_MOVE -> setProgress(valueAt(event.y), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setProgress(valueAt(event.y), true)
                listener?.onStopTrackingTouch(this)
                // Lets parents intercept touches again once the drag is over.
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true
    }
}
