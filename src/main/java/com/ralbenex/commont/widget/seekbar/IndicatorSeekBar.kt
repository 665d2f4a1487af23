/*
 * Draws a horizontal track along the bottom of the view, fills it from the start up to the thumb,
 * and while a finger is down shows a round bubble with the rounded value above the thumb. The
 * value lives in progressValue, and the progress setter and touch handling both change it through
 * setProgressInternal, which clamps, notifies the listener and redraws. Touch maps the finger's x
 * onto the track and brackets each drag with start and stop callbacks. The tracking flag set
 * between them is what makes onDraw show the bubble.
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
import kotlin.math.roundToInt
import unnamed.DensityUtils2

/**
 * A horizontal seek bar from minValue to maxValue (0..100 unless the layout says otherwise) whose
 * thumb carries an indicator with the current value while it is dragged.
 */
class IndicatorSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: IndicatorSeekBar, progress: Float, fromUser: Boolean)

        fun onStartTrackingTouch(seekBar: IndicatorSeekBar)

        fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
    }

    private var minValue = 0f
    private var maxValue = 100f
    private var showIndicator = true
    private var listener: OnSeekBarChangeListener? = null
    private var tracking = false

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    /**
     * Also insets the track at both ends and above the bottom padding, so the whole thumb circle
     * stays inside the padded area.
     */
    private val thumbRadius = DensityUtils2.dpToPx(context, 8).toFloat()

    /** The value, kept within minValue..maxValue; setting it in code does not count as from the user. */
    var progress: Float
        get() = progressValue
        set(value) {
            setProgressInternal(value, false)
        }

    private var progressValue = 0f

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar, defStyleAttr, 0)
        try {
            minValue = a.getFloat(R.styleable.IndicatorSeekBar_isb_minValue, 0f)
            maxValue = a.getFloat(R.styleable.IndicatorSeekBar_isb_maxValue, 100f)
            showIndicator = a.getBoolean(R.styleable.IndicatorSeekBar_isb_show_indicator, true)
            progressPaint.color = a.getColor(R.styleable.IndicatorSeekBar_isb_progressColor, Color.parseColor("#FF58A2F9"))
            trackPaint.color = a.getColor(R.styleable.IndicatorSeekBar_isb_progressDefaultColor, Color.parseColor("#33FFFFFF"))
            val height = a.getDimension(R.styleable.IndicatorSeekBar_isb_progressHeight, DensityUtils2.dpToPx(context, 3).toFloat())
            trackPaint.strokeWidth = height
            progressPaint.strokeWidth = height
            trackPaint.strokeCap = Paint.Cap.ROUND
            progressPaint.strokeCap = Paint.Cap.ROUND
            indicatorPaint.color = a.getColor(R.styleable.IndicatorSeekBar_isb_indicator_color, progressPaint.color)
            indicatorTextPaint.color = a.getColor(R.styleable.IndicatorSeekBar_isb_indicator_text_color, Color.WHITE)
            indicatorTextPaint.textSize = a.getDimension(
                R.styleable.IndicatorSeekBar_isb_indicator_text_size, DensityUtils2.dpToPx(context, 11).toFloat()
            )
            // Goes through the progress setter so the start value is clamped into the range. No
            // listener can be registered yet at this point, so nothing is notified.
            progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, minValue)
        } finally {
            a.recycle()
        }
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    private fun setProgressInternal(value: Float, fromUser: Boolean) {
        // coerceIn throws IllegalArgumentException when minValue is greater than maxValue, so the
        // layout's range must have min not above max.
        val clamped = value.coerceIn(minValue, maxValue)
        // A drag notifies on every event even if the value repeats, such as dragging past the end
        // where each position clamps to maxValue. A code change to the same value is silent.
        if (clamped == progressValue && !fromUser) return
        progressValue = clamped
        listener?.onProgressChanged(this, clamped, fromUser)
        invalidate()
    }

    private val trackStart get() = paddingLeft + thumbRadius
    private val trackEnd get() = width - paddingRight - thumbRadius

    private fun thumbX(): Float {
        val range = maxValue - minValue
        // A range of zero or less puts the thumb at the track start instead of dividing by it.
        // Example: range 0..100, progress 25, track from 20 to 220 px gives 20 + 200 * 0.25 = 70.
        val fraction = if (range <= 0f) 0f else (progress - minValue) / range
        return trackStart + (trackEnd - trackStart) * fraction
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Track and thumb sit one thumb radius above the bottom padding; the bubble is drawn
        // upward from there, so the view needs height above the thumb to show it.
        val cy = height - paddingBottom - thumbRadius
        val x = thumbX()
        canvas.drawLine(trackStart, cy, trackEnd, cy, trackPaint)
        canvas.drawLine(trackStart, cy, x, cy, progressPaint)
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint)
        if (showIndicator && tracking) {
            val r = thumbRadius * 1.6f
            // The bubble's centre is thumbRadius + r above the track line, so its lower edge meets
            // the top of the thumb.
            val iy = cy - thumbRadius - r
            canvas.drawCircle(x, iy, r, indicatorPaint)
            val text = progress.roundToInt().toString()
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the digits are centred vertically on the bubble's centre.
            val textY = iy - (indicatorTextPaint.descent() + indicatorTextPaint.ascent()) / 2
            canvas.drawText(text, x, textY, indicatorTextPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps scrolling parents from taking the gesture over partway through a drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                tracking = true
                listener?.onStartTrackingTouch(this)
                updateFromTouch(event.x)
            }
            MotionEvent.ACTION_MOVE -> updateFromTouch(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The final position is applied before tracking is cleared, so the stop callback
                // sees the last value. The invalidate that follows redraws without the bubble.
                updateFromTouch(event.x)
                tracking = false
                listener?.onStopTrackingTouch(this)
                invalidate()
            }
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true
    }

    private fun updateFromTouch(x: Float) {
        val span = trackEnd - trackStart
        // Before layout the width is zero, the span is not positive and touches change nothing.
        if (span <= 0f) return
        // Touches left or right of the track clamp to the ends. Example: track 20..220, x = 120
        // gives a fraction of 0.5, so 50 on a 0..100 range.
        val fraction = ((x - trackStart) / span).coerceIn(0f, 1f)
        setProgressInternal(minValue + (maxValue - minValue) * fraction, true)
    }
}
