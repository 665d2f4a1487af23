/*
 * Draws a horizontal rounded track filled with a start-to-end color gradient plus a ring thumb,
 * and maps touches along it to a progress value for one color channel. The mode picks the channel
 * and the value range, 0–255 for red, green and blue and 0–100 for alpha. After init,
 * setProgressValue is the only path that changes progressValue; it clamps the value, moves the
 * thumb, recomputes progressColor and notifies the listener. Only onSizeChanged fills
 * progressRect, so the gradient and the thumb position are rebuilt there through setColorMode and
 * setProgressValue, and each touch gesture is bracketed by ColorListener2.startTracking and
 * stopTracking on the listener.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import com.ralbenex.commont.R
import unnamed.BitmapGenerator
import unnamed.CircularRing
import unnamed.ColorChangeListener
import unnamed.ColorListener2
import unnamed.DensityUtils2
import kotlin.math.roundToInt

/**
 * The class used for the scroll bar of the color picker view.
 */
@SuppressLint("ClickableViewAccessibility")
class ColorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var gradientShader: Shader? = null // Current color gradient shader
    private var backgroundPaint: Paint? = null // Only using for Alpha color mode.
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.FILL
        }
    }
    private val progressPath: Path by lazy(LazyThreadSafetyMode.NONE) { Path() }
    private val progressRect: RectF by lazy(LazyThreadSafetyMode.NONE) { RectF() }
    /**
     * Track thickness in pixels, overridable by csb_progressHeight; it also sets the thumb radii,
     * the inset at the track ends and the minimum height.
     */
    private var progressHeight = 60.0f
    /**
     * The color the current progress stands for in the current mode, shown as the thumb color.
     */
    @ColorInt
    private var progressColor: Int = Color.BLACK
    @ColorInt
    private var startColor: Int = Color.BLACK
    @ColorInt
    private var endColor: Int = Color.RED
    /**
     * 0–255 for the color channels and 0–100 for alpha; set by setColorMode.
     */
    private var valueRange: Range<Float> = Range.create(0f, 255f)
    /**
     * Float position within valueRange; callers see it rounded through progress.
     */
    private var progressValue: Float = 0f
    private var mode = 0

    /**
     * Lazy, so its radii read progressHeight after init has applied the attribute; the outer
     * radius is the track half-height less 1 dp and the inner radius is three quarters of the
     * half-height.
     */
    private val thumb: CircularRing by lazy {
        CircularRing(
            innerRadius = progressHeight / 2.0f * 0.75f,
            outerRadius = progressHeight / 2.0f - DensityUtils2.dpToPx(context, 1f)
        ).apply {
            setShadow(progressHeight / 2.0f * 0.1f, 0.0f, 0.0f, Color.parseColor("#C3C3C3"))
        }
    }

    /**
     * An instance of a class that keeps track of progress value change events.
     */
    var onColorSeekBarChangeListener: ColorChangeListener? = null

    /**
     * The currently selected color mode of the SeekBar.
     */
    @ColorMode
    val colorMode: Int
        get() = mode

    /**
     * The current progress selected by SeekBar
     */
    @get:IntRange(from = 0, to = 255)
    val progress: Int
        get() {
            // In alpha mode this stays within 0..100, because valueRange is 0..100 there.
            return progressValue.roundToInt()
        }


    init {
        attrs?.let {
            // The mode read here, with its range and gradient, only takes effect in onSizeChanged
            // through setColorMode.
            val attrsArray = context.obtainStyledAttributes(it, R.styleable.ColorSeekBar)
            progressHeight = attrsArray.getDimension(
                R.styleable.ColorSeekBar_csb_progressHeight,
                progressHeight
            )
            progressValue = attrsArray.getFloat(R.styleable.ColorSeekBar_csb_progress, progressValue)
            mode = attrsArray.getInt(R.styleable.ColorSeekBar_csb_colorMode, mode)
            attrsArray.recycle()
        }
    }



    /**
     * 强制更新颜色
     */
    private fun updateProgressColor() {
        // The progress replaces one channel of endColor; in alpha mode it is scaled from 0..100 to
        // 0..255 with integer division, so 50 gives 127.
        progressColor = when (mode) {
            ColorMode.MODE_RED -> Color.rgb(progress, Color.green(endColor), Color.blue(endColor))
            ColorMode.MODE_GREEN -> Color.rgb(Color.red(endColor), progress, Color.blue(endColor))
            ColorMode.MODE_BLUE -> Color.rgb(Color.red(endColor), Color.green(endColor), progress)
            else -> { // [ColorMode.MODE_ALPHA]
                Color.argb(
                    progress * 255 / 100,
                    Color.red(endColor),
                    Color.green(endColor),
                    Color.blue(endColor)
                )
            }
        }
        // The thumb shows this color; the listener is not called from here.
        thumb.setColor(progressColor)
    }

    private fun rangeSpan(range: Range<Float>) = range.upper - range.lower

    /**
     * 值换算为x
     */
    private fun valueToX(value: Float): Float {
        // The usable span starts half a track height inside each end, so the thumb centre never
        // passes the rounded caps. With left 0, width 560, height 60 and range 0..255, the value
        // 127.5 maps to 30 + 0.5 × 500 = 280. A zero span pins x to the start.
        val valueSpan = rangeSpan(valueRange)
        if (valueSpan == 0f) {
            return progressRect.left + progressHeight / 2f
        }
        return progressRect.left + progressHeight / 2f +
                valueRange.clamp(value).minus(valueRange.lower) / valueSpan * (progressRect.width() - progressHeight)
    }

    /**X换算为值*/
    private fun xToValue(valueX: Float): Float {
        // Inverse of valueToX, clamped to valueRange; with the numbers there, x = 280 gives 127.5
        // and x = 0 gives 0.
        val valueSpan = rangeSpan(valueRange)
        if (valueSpan == 0f) {
            return valueRange.lower
        }
        return valueRange.clamp(
            (valueX - progressRect.left - progressHeight / 2f) /
                    (progressRect.width() - progressHeight) * valueSpan + valueRange.lower
        )
    }

    fun updateGradient(startColor: Int, endColor: Int, skipIfUnchanged: Boolean = true) {
        // The shader is rebuilt from progressRect when the colors change, when none exists yet, or
        // when skipIfUnchanged is false, which setColorMode passes so that a resize gets a
        // gradient fitted to the new track.
        if (startColor == this.startColor && endColor == this.endColor
            && gradientShader != null && skipIfUnchanged
        ) { // color not change
            return
        }
        this.startColor = startColor
        this.endColor = endColor
        gradientShader = LinearGradient(
            progressRect.left, progressRect.centerY(),
            progressRect.right, progressRect.centerY(),
            this.startColor, this.endColor, Shader.TileMode.CLAMP
        )
        updateProgressColor()
        invalidate() // Redraw view
    }

    fun setProgressIfChanged(@IntRange(from = 0, to = 255) progress: Int, fromUser: Boolean = false) {
        // Compares with the rounded progress, so a request equal to it does nothing and the
        // listener is not called.
        if (progress == this.progress) {
            return
        }
        setProgressValue(progress.toFloat(), fromUser)
    }



    private fun setProgressValue(@FloatRange(from = 0.0, to = 255.0) progression: Float, fromUser: Boolean) {
        // The listener is told even when fromUser is false, so programmatic changes are reported
        // too.
        progressValue = valueRange.clamp(progression)
        thumb.setCenterX(valueToX(progressValue))
        updateProgressColor()
        onColorSeekBarChangeListener?.onColorChanged(this, progress, mode, fromUser)
        invalidate() // Redraw view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In alpha mode the transparency paint is drawn under the gradient so that translucent
        // parts show it.
        backgroundPaint?.let{ canvas.drawPath(progressPath, it) }
        paint.shader = gradientShader
        canvas.drawPath(progressPath, paint)
        // Cleared so the thumb is not painted with the gradient.
        paint.shader = null
        thumb.drawRing(canvas, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width stays as measured. The height asked for is at least padding plus track height,
        // rounded, so 8 + 8 + 60 gives 76; it goes to BitmapGenerator.sizer.resolve with the
        // measured height and the spec.
        setMeasuredDimension(measuredWidth, BitmapGenerator.sizer.resolve(
            suggestedMinimumHeight.coerceAtLeast(
                (paddingTop + paddingBottom + progressHeight + 0.5f)
                    .toInt()), measuredHeight, heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        progressRect.set(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            w.toFloat() - paddingEnd, h.toFloat() - paddingBottom
        )
        val centerY = progressRect.centerY()
        // The track keeps its height at progressHeight and is centred vertically in the padded
        // area, whatever the view height.
        progressRect.top = centerY - progressHeight / 2.0f
        progressRect.bottom = centerY + progressHeight / 2.0f
        progressPath.reset()
        progressPath.addRoundRect(
            progressRect,
            progressHeight,
            progressHeight,
            Path.Direction.CCW
        )
        thumb.setCenterY(progressRect.centerY())
        // Order matters: setColorMode sets valueRange and rebuilds the gradient for the new
        // progressRect, then setProgressValue clamps to that range and places the thumb, which
        // also notifies the listener with fromUser false.
        setColorMode(mode)
        setProgressValue(progressValue, false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press outside the track returns false, so the rest of that gesture does not
                // reach this view and no tracking starts.
                if (!progressRect.contains(event.x, event.y)) {
                    return false
                }

                onColorSeekBarChangeListener?.let { ColorListener2.startTracking(it) }
                updateFromTouch(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                updateFromTouch(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                performClick()
                // The release position is applied before stopTracking, so the final value is
                // reported inside the tracking bracket.
                updateFromTouch(event.x, event.y)

                onColorSeekBarChangeListener?.let { ColorListener2.stopTracking(it) }
            }
        }
        return true
    }

    private fun updateFromTouch(positionX: Float, positionY: Float) {
        // Only whole-number steps are applied; x = 280 on the track above gives 127.5, rounded to
        // 128, and moves within the same step skip the listener.
        val progress = xToValue(positionX).roundToInt()
        if (progress.toFloat() == this.progressValue) {
            return
        }
        setProgressValue(progress.toFloat(), true)
    }

    /**
     * Setting the color mode of the color scroll bar.
     * @see ColorMode
     */
    fun setColorMode(@ColorMode colorMode: Int) {
        // Values outside MODE_RED..MODE_ALPHA are ignored, which relies on the modes being
        // numbered 0 to 3 without gaps.
        if (colorMode !in ColorMode.MODE_RED..ColorMode.MODE_ALPHA) {
            return
        }
        mode = colorMode
        when (mode) {
            ColorMode.MODE_RED -> {
                valueRange = Range.create(0f, 255f)
                updateGradient(Color.BLACK, Color.RED, false)
                backgroundPaint = null
            }
            ColorMode.MODE_GREEN -> {
                valueRange = Range.create(0f, 255f)
                updateGradient(Color.BLACK, Color.GREEN,false)
                backgroundPaint = null
            }
            ColorMode.MODE_BLUE -> {
                valueRange = Range.create(0f, 255f)
                updateGradient(Color.BLACK, Color.BLUE, false)
                backgroundPaint = null
            }
            // Alpha runs 0..100 with a transparent-to-black gradient drawn over the transparency
            // paint.
            ColorMode.MODE_ALPHA -> {
                valueRange = Range.create(0f, 100f)
                updateGradient(Color.TRANSPARENT, Color.BLACK, false)
                backgroundPaint = BitmapGenerator.createTransparencyPaint()
            }
        }
    }

    /**
     * These are the current color mode.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ColorMode {
        /**
         * Plain Int constants; the annotation has SOURCE retention, so nothing checks it at
         * runtime and setColorMode does its own range check.
         */
        companion object {
            /**
             * The current color scroll bar is bound to the Red channel value.
             */
            const val MODE_RED = 0
            /**
             * The current color scroll bar is bound to the channel value of Green.
             */
            const val MODE_GREEN = 1
            /**
             * The current color scroll bar is bound to the channel value of Blue.
             */
            const val MODE_BLUE = 2
            /**
             * The current color scroll bar is bound to Alpha channel values.
             */
            const val MODE_ALPHA = 3
        }
    }
}
