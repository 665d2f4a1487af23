/*
 * Extends BaseSliderCompat into a single-value slider with an optional balance point: while
 * balanceProgress is a number, the active track runs between that point and the value, and
 * balanceDrawable marks it. The thumb is tinted transparent whenever the value formats the same as
 * its resting point (the balance point, or valueFrom when there is none), and savedThumbTintList
 * holds the real tint until the value moves away. With splitTrack set, onDraw draws into an
 * offscreen layer so that drawThumbWithClearance can erase a padded gap in the track around each
 * thumb except the balance marker. Value changes also trigger haptics, and an optional gradient is
 * applied to the active track.
 */
package com.ralbenex.commont.widget.slider

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.ralbenex.commont.R
import com.google.android.material.slider.BaseOnChangeListener
import com.google.android.material.slider.BaseOnSliderTouchListener
import com.google.android.material.slider.LabelFormatter
import kotlin.jvm.JvmOverloads
import unnamed.Haptics

class SliderCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.sliderStyle
) : BaseSliderCompat<SliderCompat, SliderCompat.OnValueChangeListener, SliderCompat.TouchTrackingListener>(
    context, attrs, defStyleAttr
) {

    /**
     * Drawn at balanceProgress by drawBalanceThumb and exempt from the split-track clearance.
     */
    var balanceDrawable: Drawable? = null
    /**
     * When true, onDraw uses a layer and each regular thumb erases a gap around itself,
     * splitPadding wider on every side.
     */
    private var splitTrack = false
    private var splitPadding = 0f

    // workaround to control which thumb interacts with user
    private var pickActiveThumbListener: OnPickActiveThumbListener? = null

    // colors of the active track gradient
    private var trackStartColor = 0
    /**
     * When both colors are 0, updateTrackGradient removes the shader instead of building a
     * gradient.
     */
    private var trackEndColor = 0

    var idTag = 0

    /**
     * Non-null exactly while the thumb is hidden; it holds the tint that updateThumbTint restores.
     */
    private var savedThumbTintList: ColorStateList? = null

    // control opacity
    private val transparentTintList = ColorStateList.valueOf(Color.TRANSPARENT)

    /**
     * The clearing paint is only built on first use, which happens only when splitTrack is on.
     */
    private val clearPaintLazy = lazy { createClearPaint() }

    private val clearPaint: Paint
        get() = clearPaintLazy.value


    init {
        // load xml attributes
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.SliderCompat, defStyleAttr, 0)
            splitPadding = a.getDimension(R.styleable.SliderCompat_splitPadding, 0f)
            splitTrack = a.getBoolean(R.styleable.SliderCompat_splitTrack, false)
            if (a.hasValue(R.styleable.SliderCompat_android_thumb)) {
                a.getDrawable(R.styleable.SliderCompat_android_thumb)?.let {
                    setCustomThumbDrawable(it)
                }
            }

            // If only one of the two colors is given, the other reads as 0.
            if (a.hasValue(R.styleable.SliderCompat_trackStartColorActive) || a.hasValue(R.styleable.SliderCompat_trackEndColorActive)) {
                trackStartColor = a.getColor(R.styleable.SliderCompat_trackStartColorActive, 0)
                trackEndColor = a.getColor(R.styleable.SliderCompat_trackEndColorActive, 0)
            }

            a.recycle()
        }
        // load xml attributes
        val b = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.value))
        if (b.hasValue(0)) {
            setValues(b.getFloat(0, 0f)) // the thumb tint follows below
        }
        b.recycle()

        // record the id after view is inflated
        idTag = id
    }

    // enable/disable vibration
    private var feedbackEnabled = true
    /**
     * NaN means no balance point. Assigning it re-checks the thumb tint against the current value.
     */
    var balanceProgress = Float.NaN
        set(value) {
            field = value
            updateThumbTint(this.value)
        }

    /**
     * This sits after the balanceProgress initializer so the first tint check sees NaN rather than
     * an uninitialized field.
     */
    init {
        updateThumbTint(value)
    }

    /**
     * Backed by the first entry of values; the setter re-checks the thumb tint after storing.
     */
    var value: Float
        get() = values[0]
        set(value) {
            setValues(value)
            updateThumbTint(value)
        }

    /**
     * The x offset reduces to side padding plus the normalized fraction times (trackWidth − thumb
     * width), so the thumb never overhangs the track. Example: padding 30, trackWidth 200, thumb
     * width 40, fraction 0.5 gives 30 + 20 + 80 − 20 = 110. The y offset centers the thumb
     * vertically on top.
     */
    override fun drawThumbAtPosition(
        canvas: Canvas, trackWidth: Int, top: Int, position: Float, thumb: Drawable
    ) {
        canvas.save()
        canvas.translate(
            getTrackSidePadding() + thumb.bounds.width() / 2 + (normalizeValue(position) * (trackWidth - thumb.bounds.width())).toInt() - thumb.bounds.width() / 2f,
            top - thumb.bounds.height() / 2f
        )
        drawThumbWithClearance(canvas, thumb)
        canvas.restore()
    }

    /**
     * The rectangle is drawn with the CLEAR paint, so it erases the track under the padded thumb
     * bounds. This relies on the layer opened in onDraw to keep the erased pixels inside this
     * view's own drawing.
     */
    override fun drawThumbWithClearance(canvas: Canvas, thumb: Drawable) {
        if (splitTrack && thumb != balanceDrawable) {
            canvas.drawRect(
                thumb.bounds.left - this.splitPadding,
                thumb.bounds.top - this.splitPadding,
                thumb.bounds.right + this.splitPadding,
                thumb.bounds.bottom + this.splitPadding,
                clearPaint,
            )
        }
        super.drawThumbWithClearance(canvas, thumb)
    }

    override fun drawBalanceThumb(
        canvas: Canvas, trackWidth: Int, top: Int
    ) {
        val drawable = balanceDrawable
        // The marker is drawn only when both a balance point and a drawable exist.
        if (!balanceProgress.isNaN() && drawable != null) {
            drawThumbAtPosition(
                canvas, trackWidth, top, balanceProgress, drawable
            )
        }
        super.drawBalanceThumb(canvas, trackWidth, top)
    }

    override fun onThumbIndexChanged(midIndex: Int) {
        super.onThumbIndexChanged(midIndex)
        // Rebuilds the track gradient whenever the base reports a thumb-index change.
        updateTrackGradient()
    }

    /**
     * The comparison uses formatted values, so a value that formats the same as the resting point
     * counts as "at rest". The null check prevents a second hide from overwriting the saved real
     * tint with the transparent one.
     */
    private fun updateThumbTint(new: Float) {
        val cn = formatValue(new)
        if (if (balanceProgress.isNaN()) cn == formatValue(valueFrom) else cn == formatValue(balanceProgress)) {
            if (savedThumbTintList == null) {
                savedThumbTintList = thumbTintList
                thumbTintList = transparentTintList
            }
        } else {
            savedThumbTintList?.let {
                thumbTintList = it
                savedThumbTintList = null
            }
        }
    }

    /**
     * These toggles affect haptics only; tint updates in onThumbValueChanged still run.
     */
    fun disableFeedback() {
        feedbackEnabled = false
    }

    fun enableFeedback() {
        feedbackEnabled = true
    }

    /**
     * new becomes valueFrom and old becomes valueTo, and nothing happens when both already match.
     * A value left outside the new range is clamped: for example, 15 with a new range of 0..10
     * becomes 10. Both setters also clear balanceProgress.
     */
    fun setValueRange(new: Float, old: Float) {
        if (valueFrom != new || valueTo != old) {
            valueFrom = new
            valueTo = old

            val t = value
            if (!(new <= t && t <= old)) {
                value = t.coerceIn(new, old)
            }
        }
    }

    /**
     * Unlike setValueRange, this skips the change check and the clamp, and assigns the value
     * directly.
     */
    fun setRangeAndValue(from: Float, to: Float, value: Float) {
        valueFrom = from
        valueTo = to
        this.value = value
    }

    fun setTrackColors(@ColorInt startColor: Int, @ColorInt endColor: Int) {
        this.trackStartColor = startColor
        this.trackEndColor = endColor
        updateTrackGradient()
    }

    /**
     * The gradient spans the whole track from the side padding at mid-height, so the active
     * segment shows the slice under it. CLAMP extends the end colors beyond that span.
     */
    private fun updateTrackGradient() {
        if (trackStartColor == 0 && trackEndColor == 0) {
            activeTrackPaint.shader = null
            return
        }

        val startX = getTrackSidePadding().toFloat()
        val endX = startX + getTrackWidth()
        val y = height / 2f
        activeTrackPaint.shader = LinearGradient(
            startX,
            y,
            endX,
            y,
            trackStartColor,
            trackEndColor,
            Shader.TileMode.CLAMP,
        )
    }

    override fun getDefaultTrackSidePadding(resources: Resources): Int {
        return resources.getDimensionPixelOffset(R.dimen.dp_11_5)
    }

    override fun getDefaultTrackHeight(resources: Resources): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_23)
    }

    /**
     * With a balance point, the active range covers both the balance point and the value whichever
     * way round they lie: balance 5 with value 2 gives [normalize(2), normalize(5)]. Equal values
     * fall into the else branch and give the same pair. In RTL the pair is returned reversed.
     */
    override fun getActiveRange(): FloatArray {
        if (balanceProgress.isNaN()) {
            return super.getActiveRange()
        }
        var left = balanceProgress
        var right = value

        if (left < right) {
            left = normalizeValue(left)
            right = normalizeValue(right)
        } else {
            left = normalizeValue(right)
            right = normalizeValue(balanceProgress)
        }

        return if (isRtl()) {
            floatArrayOf(right, left)
        } else {
            floatArrayOf(left, right)
        }
    }

    /**
     * The active track is forced visible so the balance-to-value segment shows even when the base
     * would hide it.
     */
    override fun isActiveTrackVisible(): Boolean {
        if (balanceProgress.isNaN()) {
            return super.isActiveTrackVisible()
        }
        return true
    }

    /**
     * saveLayer gives an offscreen buffer for the CLEAR drawing; restoreToCount composites it
     * back.
     */
    public override fun onDraw(canvas: Canvas) {
        if (splitTrack) {
            val sc = canvas.saveLayer(null, null)
            super.onDraw(canvas)
            canvas.restoreToCount(sc)
        } else {
            super.onDraw(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the first event of a gesture is checked; returning false there declines the
        // gesture, so the slider does not track it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            pickActiveThumbListener?.let {
                if (!it.canPickThumb(this)) {
                    return false
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Falls back to the first thumb instead of failing when none is active.
     */
    override fun ensureActiveThumb(): Boolean {
        if (activeThumbIndex == -1) {
            activeThumbIndex = 0
        }
        return true
    }

    override fun onThumbValueChanged(index: Int, old: Float, new: Float) {
        updateThumbTint(new)

        if (!feedbackEnabled) {
            return
        }
        // isFinite also excludes NaN, so this check only runs while a balance point is set.
        if (balanceProgress.isFinite()) {
            val bn = formatValue(balanceProgress)
            // 用户滑动到平衡位置
            if (formatValue(old) != bn && formatValue(new) == bn) {
                Haptics.vibrate(100L)
            }
        }

        // Exact equality with a bound fires here; if the balance point equals a bound, both
        // vibrations can fire on the same change.
        if (new == valueFrom || new == valueTo) {
            Haptics.vibrate(100L)
        }
    }

    override fun setCustomThumbDrawable(drawable: Drawable) {
        super.setCustomThumbDrawable(drawable)
    }

    fun setOnPickActiveThumbListener(listener: OnPickActiveThumbListener?) {
        pickActiveThumbListener = listener
    }


    /**
     * Return false to refuse the touch that starts a drag on this slider.
     */
    fun interface OnPickActiveThumbListener {
        fun canPickThumb(slider: SliderCompat): Boolean
    }

    @SuppressLint("RestrictedApi")
    fun interface OnValueChangeListener : BaseOnChangeListener<SliderCompat> {
        /** Called when the slider's value changes. */
        override fun onValueChange(slider: SliderCompat, value: Float, fromUser: Boolean)
    }

    override fun setLabelFormatter(formatter: LabelFormatter?) {
        super.setLabelFormatter(formatter)
    }

    /**
     * Clearing balanceProgress already triggers a tint check against the old range. The later call
     * repeats it so the tint matches the new valueFrom.
     */
    override fun setValueFrom(valueFrom: Float) {
        balanceProgress = Float.NaN
        super.setValueFrom(valueFrom)

        updateThumbTint(value)
    }

    /**
     * The same reset as setValueFrom, since a balance point may not fit the new upper bound.
     */
    override fun setValueTo(valueTo: Float) {
        balanceProgress = Float.NaN
        super.setValueTo(valueTo)

        updateThumbTint(value)
    }

    @SuppressLint("RestrictedApi")
    interface TouchTrackingListener : BaseOnSliderTouchListener<SliderCompat> {
        override fun onStartTrackingTouch(slider: SliderCompat)
        override fun onStopTrackingTouch(slider: SliderCompat)
    }

    /**
     * Thumbs are placed by drawThumbAtPosition's track-relative offset, not centered on the
     * position.
     */
    override fun isCenteredThumb(): Boolean {
        return false
    }


    override fun setCustomThumbDrawable(@DrawableRes drawableResId: Int) {
        super.setCustomThumbDrawable(drawableResId)
    }

    /**
     * paint used with [Canvas.drawRect] to clear the area around a thumb,
     * using [PorterDuff.Mode.CLEAR].
     */
    companion object {

        /**
         * CLEAR mode erases destination pixels under the shape whatever the paint's color.
         */
        private fun createClearPaint(): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
        }
    }
}
