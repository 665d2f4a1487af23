/*
 * A seek bar for picking a quality value in steps of five, which draws its own track. It paints a
 * grey line, ten evenly spaced dots, a thumb drawable snapped to the current step, and the quality
 * number under the thumb. onSizeChanged derives the thumb size, track length and dot spacing from
 * the view size. Touch events and setCurrentQuality turn the seek bar progress into a step index,
 * move the thumb and remeasure the label; onDraw then sizes the thumb, enlarged while pressed, and
 * paints everything.
 */
package com.ralbenex.exporter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.ralbenex.exporter.R
import kotlin.math.roundToInt
import unnamed.DensityUtils2
import unnamed.LogUtils2

class SaveProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) :
    AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var thumbDrawable: Drawable? = null
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0
    private var thumbLeft: Int = 0
    private var thumbTop: Int = 0
    private var thumbRight: Int = 0
    private var thumbBottom: Int = 0
    private val linePaint: Paint = Paint()
    private var progressWidth: Int = 0
    private val textPaint:Paint = Paint()
    private var textHeight: Float = 0f
    private var textWidth: Float = 0f
    private val dotPaint:Paint = Paint()
    /**
     * The track length divided into nine gaps, so ten dots reach from one end to the other.
     */
    private var dotStride = 0F
    private var pressed: Boolean = false
    /**
     * Pixels added to each side of the thumb while it is pressed.
     */
    private var thumbPadding = 5
    /**
     * The track begins half a thumb width in, so at step 0 the thumb's centre lies on the first
     * dot.
     */
    var progressStartX: Float = 0f
    var progressEndX: Float = 0f
    /**
     * Set only as a side effect of stepThumbOffset and read by getRealProgress, so the label
     * reflects the last stepThumbOffset call.
     */
    private var stepIndex: Int = 0

    init {
        thumbDrawable = ContextCompat.getDrawable(context, R.mipmap.save_progress_locate)
        // thumbHeight is still 0 here; these coordinates are replaced in onSizeChanged once the
        // size is known.
        thumbLeft = progress
        thumbRight = progress + thumbHeight
        thumbBottom = thumbHeight

        linePaint.color = Color.parseColor("#FFE1E1E1")
        linePaint.strokeWidth = 10f
        linePaint.isAntiAlias = true

        textPaint.color = Color.parseColor("#CCC4C4C4")
        textPaint.textSize = DensityUtils2.spToPx(10f)
        textPaint.isAntiAlias = true

        dotPaint.color = Color.GRAY
        dotPaint.isAntiAlias = true

        getPaintHeight()
        measureQualityText()
        // thumbWidth and progressWidth are 0 during init, so both ends start at 0 until
        // updateProgressBounds runs in onDraw.
        progressStartX = thumbWidth/2f
        progressEndX = thumbWidth/2f + progressWidth
    }

    private fun getPaintHeight() {
        val fontMetrics = textPaint.fontMetrics
        // The full font height from top to bottom; the label baseline is placed 1.5 of these below
        // the vertical centre.
        textHeight = fontMetrics.bottom - fontMetrics.top
    }


    /**
     * For example, step 0 gives quality 10 and step 8 gives 50.
     */
    private fun getRealProgress() = stepIndex * 5 + 10

    /**
     * Progress 42 gives 42/5 = 8.4, which rounds to step 8, and 43 rounds to step 9. The offset is
     * half the step times dotStride, so step 8 with dotStride 90 gives 360.
     */
    private fun stepThumbOffset(): Int {
        stepIndex = (progress / 5f).roundToInt()
        return (stepIndex * dotStride / 2f).toInt()
    }

    /**
     * The first dot is drawn at left and each following one dotStride further along; ten dots in
     * all.
     */
    private fun drawDots(canvas: Canvas, left: Float, right: Float, verticalCenter: Float, radius: Float) {
        canvas.drawCircle(left, verticalCenter, radius, dotPaint)
        for (index in 1 until 10) {
            canvas.drawCircle(left + dotStride * index, verticalCenter, radius, dotPaint)
        }
    }

    private fun measureQualityText() {
        textWidth = textPaint.measureText(getRealProgress().toString())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateProgressBounds()
        // The thumb is drawn first, so the track line and dots are painted over it.
        if (pressed) {
            thumbDrawable?.setBounds(
                thumbLeft - thumbPadding,
                thumbTop - thumbPadding,
                thumbRight + thumbPadding,
                thumbBottom + thumbPadding
            )
        } else {
            thumbDrawable?.setBounds(
                thumbLeft,
                thumbTop,
                thumbRight,
                thumbBottom
            )
        }
        thumbDrawable?.draw(canvas)
        canvas.drawLine(progressStartX, height / 2f, progressEndX, height / 2f, linePaint)
        val charSequence = getRealProgress()

        // Centres the label under the thumb; thumbWidth / 2 is integer division, so a width of 31
        // contributes 15.
        canvas.drawText(
            charSequence.toString(),
            (thumbLeft + (thumbWidth / 2 - textWidth/2f)),
            (height / 2f + textHeight*1.5f),
            textPaint
        )

        drawDots(canvas, progressStartX, progressEndX, height / 2f, 8f)
    }

    private fun updateProgressBounds() {
        progressStartX = thumbWidth/2f
        progressEndX = thumbWidth/2f + progressWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The thumb is a square a third of the height. For example, h 90 and w 630 give a thumb of
        // 30, a track of 600 and a dotStride of about 66.7.
        thumbWidth = (h / 3f).toInt()
        thumbHeight = thumbWidth
        progressWidth = this.width - thumbWidth
        dotStride = (progressWidth/9f)
        thumbLeft = stepThumbOffset()
        thumbTop = 0
        thumbRight = stepThumbOffset() + thumbWidth
        thumbBottom = thumbHeight
        LogUtils2.e3("devlog","dotStride " + dotStride + " progressWidth " + progressWidth,"thumbLeft "+thumbLeft+" thumbRight "+thumbRight+" thumbWidth "+thumbWidth+" thumbHeight "+thumbHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super runs first so that progress already reflects this event before the thumb is moved.
        val handled = super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // progress here already holds this event's value, because
                // super.onTouchEvent has run first. At 90 or more the thumb keeps its last
                // position.
                if (super.getProgress() < 90) {
                    thumbLeft = stepThumbOffset()
                    thumbRight = (stepThumbOffset() + thumbWidth)
                    measureQualityText()
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Releasing always ends the enlarged thumb and redraws, even when the thumb is not
                // moved.
                pressed = false
                if (super.getProgress() < 90) {
                    thumbLeft = stepThumbOffset()
                    thumbRight = (stepThumbOffset() + thumbWidth)
                    measureQualityText()
                }
                invalidate()
            }
        }
        return handled
    }

    fun getCurrentQuality(): Int {
        return getRealProgress()
    }

    fun setCurrentQuality(quality: Int) {
        // This is posted so it runs after pending layout has set thumbWidth and dotStride.
        // setProgress clamps to the bar's range. For example, quality 50 sets progress 40, which
        // gives step 8 and reports 50 again.
        post {
            progress =  quality -10
            thumbLeft = stepThumbOffset()
            thumbRight = stepThumbOffset()+thumbWidth
            measureQualityText()
            invalidate()
        }
    }

}
