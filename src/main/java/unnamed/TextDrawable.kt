/*
 * Draws a piece of text as an Android Drawable, with optional background, padding, outline and
 * auto-sizing. Setters store a value and call the private invalidate(), which only marks the
 * cached StaticLayout as stale, and then invalidateSelf() to request a redraw. The staticLayout
 * getter rebuilds the layout lazily on its next read, which comes from draw or from the intrinsic
 * size getters. Width and height come either from fixed maxima or, when UNSET, from the bounds
 * minus padding, so a bounds change may force a rebuild. textBounds is shared: auto-sizing uses it
 * as scratch space, and updatePaddingRect then resets it to the padded bounds that drawing relies
 * on.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.Layout.Alignment
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Range
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import kotlin.math.ceil
import kotlin.math.roundToInt

class TextDrawable(
    private val resources: Resources,
    text: CharSequence,
    private var maxWidth: Int,
    private var maxHeight: Int,
    private var alignment: Alignment = Alignment.ALIGN_NORMAL,
    private val spacingMult: Float = 1F,
    private var spacingAdd: Float = 0F,
    private val includePad: Boolean = false,
    ellipsize: TextUtils.TruncateAt? = null,
    private val ellipsizedWidth: Int = 0
) : Drawable(), Drawable.Callback, TextStyler {

    companion object {
        /**
         * Marks maxWidth or maxHeight as taken from the bounds minus padding instead of a fixed
         * value.
         */
        const val UNSET = Int.MIN_VALUE

        @JvmStatic
        fun createPaint() = TextPaint(
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
    }

    /**
     * Variant without a height limit: maxHeight is UNSET, so the height follows the bounds.
     */
    constructor(
        resources: Resources,
        text: CharSequence,
        maxWidth: Int,
        alignment: Alignment = Alignment.ALIGN_NORMAL,
        spacingMult: Float = 1F,
        spacingAdd: Float = 0F,
        includePad: Boolean = false,
        ellipsize: TextUtils.TruncateAt? = null,
        ellipsizedWidth: Int = 0
    ) : this(
        resources, text, maxWidth, UNSET, alignment, spacingMult, spacingAdd, includePad,
        ellipsize, ellipsizedWidth
    )

    var text: CharSequence = text
        private set

    /**
     * Created on first use. Every style setter writes into this one paint, and drawing also reuses
     * it for the outline pass.
     */
    val paint: TextPaint by lazy { createPaint() }

    private var gravity = 0

    private val ellipsize = ellipsize
    private var drawListener: DrawListener? = null

    var background: Drawable? = null
        private set

    val padding = Rect()
    private val textBounds = Rect()

    /**
     * Holds the last built layout, which is only reused while _isInvalidated is false (see
     * staticLayout).
     */
    private var cached_staticLayout: StaticLayout? = null

    /** Set padding and return this  */
    public fun setPaddingAll(padding: Int) = apply(fun TextDrawable.() {
        setPadding(padding, padding, padding, padding)
    })

    private var strokeColor = 0
    private var strokeWidth = 0F

    private var autoSizeEnabled = false
    /**
     * Only read while autoSizeEnabled is true, and setAutoSize assigns it before enabling, so it
     * is always initialised when used.
     */
    private lateinit var autoSizeRange: Range<Float>
    /**
     * Starting text size for auto-sizing, in pixels; the search shrinks downwards from here.
     */
    private var autoSizeMax = 0F

    /** Set the padding and update the text bounds  */
    public fun setPadding(l: Int, t: Int, r: Int, b: Int) = apply {
        padding.set(l, t, r, b)
        updatePaddingRect()
        // The layout only depends on padding when a dimension comes from the bounds, so only then
        // is it rebuilt; textBounds is updated either way.
        if (maxWidth == UNSET || maxHeight == UNSET) invalidate()
        invalidateSelf()
    }

    public fun setMaxWidth(maxWidth: Int) = apply {
        this.maxWidth = maxWidth
        invalidate()
        invalidateSelf()
    }

    public open fun setGravity(gravity: Int) = apply {
        this.gravity = gravity
        invalidateSelf()
    }

    /** Convert the sizes from the given unit to pixels and start an auto-size operation  */
    public fun setAutoSizeDimensions(
        unit: Int,
        minSize: Float,
        maxSize: Float,
        startSize: Float,
        maxLines: Int
    ) = apply(fun TextDrawable.() {
        // Sizes are compared before conversion, and an inconsistent set leaves auto-sizing
        // unchanged without any error.
        if (minSize > startSize || maxSize < startSize) return
        setAutoSize(
            toPixels(unit, minSize), toPixels(unit, maxSize),
            toPixels(unit, startSize), maxLines
        )
    })

    /** Invalidate the layout and start an auto-size operation  */
    public fun setAutoSize(
        minSize: Float,
        maxSize: Float,
        startSize: Float,
        maxLines: Int
    ) = apply(fun TextDrawable.() {
        // Can't auto-size if the min is higher than the start or the max is lower than the start
        if (minSize > startSize || maxSize < startSize) return

        autoSizeRange = Range.create(minSize, maxSize)
        autoSizeMax = startSize
        // maxLines caps the line count the auto-size search accepts; it is not passed to the
        // StaticLayout.
        this.maxLines = maxLines

        autoSizeEnabled = true

        invalidate()
        invalidateSelf()
    })

    public fun setDrawListener(drawListener: DrawListener?) = apply {
        this.drawListener = drawListener
        invalidateSelf()
    }

    /** Set the color of the text  */
    override fun setTextColor(@ColorInt color: Int) = apply {
        paint.color = color
        invalidateSelf()
    }

    fun checkColor(@ColorInt color: Int): Int {
        return color
    }

    /** Set the alignment of the text  */
    override fun setAlignment2(alignment: Alignment) = apply {
        if (this.alignment != alignment) {
            this.alignment = alignment
            invalidate()
            invalidateSelf()
        }
    }

    override fun setLetterSpacing2(letterSpacing: Float) = apply {
        // As in the other style setters, an unchanged value returns early and keeps the cached
        // layout.
        if (paint.letterSpacing == letterSpacing) return@apply

        paint.letterSpacing = letterSpacing

        invalidate()
        invalidateSelf()
    }

    override fun setSpacingAdd(spacingAdd: Float) = apply {
        if (this.spacingAdd == spacingAdd) return@apply

        this.spacingAdd = spacingAdd

        invalidate()
        invalidateSelf()
    }

    /** Set the size of the text in pixels  */
    public fun setTextSize2(size: Float) = setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, size)

    public fun setTextSizeUnit(unit: Int, size: Float) = apply(fun TextDrawable.() {
        applyTextSize(unit, size)
    })

    public fun applyTextSize(unit: Int, size: Float) {
        val sizePixels = toPixels(unit, size)
        // The comparison uses the converted pixel size, so the same size given in another unit
        // counts as unchanged.
        if (sizePixels == paint.textSize) return

        paint.textSize = sizePixels

        invalidate()
        invalidateSelf()
    }

    public fun getTextSize2(): Float = paint.textSize

    public fun fitBoundsToIntrinsic() {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    public fun centerAt(x: Int, y: Int) = apply {
        // Without bounds the intrinsic size is used; otherwise the current size is kept and only
        // moved. Halves use integer division, so an odd size shrinks by one: width 101 gives x -
        // 50 to x + 50, a width of 100.
        if (bounds.isEmpty) {
            setBounds(
                x - intrinsicWidth / 2, y - intrinsicHeight / 2,
                x + intrinsicWidth / 2, y + intrinsicHeight / 2
            )
            return@apply
        }

        setBounds(
            x - bounds.width() / 2, y - bounds.height() / 2,
            x + bounds.width() / 2, y + bounds.height() / 2
        )
    }

    public fun toPixels(unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, resources.displayMetrics)

    override fun setTypeface(typeface: Typeface?) = apply {
        if (paint.typeface == typeface) return@apply

        paint.typeface = typeface

        invalidate()
        invalidateSelf()
    }

    override fun setStrokeWidth6(mWidth: Float) = apply {
        strokeWidth = mWidth
        invalidateSelf()
    }

    override fun setStrokeColor(color: Int) = apply {
        strokeColor = color
        invalidateSelf()
    }

    public open val staticLayout: StaticLayout
        get() {
            // Rebuilds when a setter marked the layout stale or nothing has been built yet;
            // otherwise returns the cached layout.
            return if (_isInvalidated) {
                rebuild_staticLayout()
            } else {
                cached_staticLayout ?: rebuild_staticLayout()
            }
        }

    fun rebuild_staticLayout(): StaticLayout {
        val staticLayout = buildLayout()
        cached_staticLayout = staticLayout
        // buildLayout may have overwritten textBounds while measuring for auto-size, so it is
        // reset to the padded bounds here. Clearing the flag last lets the next read use the
        // cache.
        updatePaddingRect()
        _isInvalidated = false
        return staticLayout
    }

    public open fun buildLayout(): StaticLayout {
        var width =
            if (maxWidth == UNSET) bounds.width() - padding.left - padding.right else maxWidth
        val height =
            if (maxHeight == UNSET) bounds.height() - padding.top - padding.bottom else maxHeight

        if (autoSizeEnabled && width > 0 && height > 0) {
            // Each attempt shrinks the size by one sp converted to pixels. The size tested is the
            // one set on paint before curSize is decremented, so on a break paint keeps the size
            // that fit.
            val step = toPixels(TypedValue.COMPLEX_UNIT_SP, 1F)
            var curSize = autoSizeMax

            when {
                // A height of Int.MAX_VALUE means no height limit, so only the line count is
                // checked, estimated from the single-line desired width. For example, a desired
                // width of 250 in a width of 100 needs 3 lines, which fails when maxLines is 2.
                height == Int.MAX_VALUE -> {
                    while (true) {
                        paint.textSize = curSize

                        val needMeasuredWidth = Layout.getDesiredWidth(text, paint)
                        val lineNeedCount =
                            ceil(needMeasuredWidth / width.toFloat()).roundToInt()
                        curSize -= step
                        LogUtils.e(
                            curSize,
                            needMeasuredWidth,
                            lineNeedCount,
                            maxLines,
                            width
                        )
                        if (lineNeedCount <= maxLines && needMeasuredWidth / lineNeedCount <= width) {
                            break
                        }
                        // Once the next size would leave the range, the loop ends with the last
                        // tried size left on paint, even if that size did not fit.
                        if (curSize !in autoSizeRange) {
                            break
                        }
                    }
                }
                else -> {
                    while (true) {
                        paint.textSize = curSize
                        // Paint.getTextBounds taking a CharSequence exists only from API 29; older
                        // versions need a String.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            paint.getTextBounds(text, 0, text.length, textBounds)
                        } else {
                            paint.getTextBounds(text.toString(), 0, text.length, textBounds)
                        }
                        // textBounds here holds the tight single-line bounds of the text. At least
                        // one line is assumed, and that many lines stacked must also fit within
                        // the height.
                        val newLineCount =
                            ceil(textBounds.width().toFloat() / width).roundToInt().coerceAtLeast(1)
                        curSize -= step
                        if (newLineCount <= maxLines && textBounds.width() / newLineCount <= width && textBounds.height() * newLineCount <= height) {
                            break
                        }
                        if (curSize !in autoSizeRange) {
                            break
                        }
                    }
                }
            }
        }

        // The layout width is the desired width capped at the available width, plus 0.5 and then
        // rounded, so a desired width of 80.3 gives 81. Without a positive width, the layout just
        // gets the text's own desired width.
        val desiredWidth = Layout.getDesiredWidth(text, paint)

        return createStaticLayout(
            if (width > 0) (desiredWidth.coerceAtMost(width.toFloat()) + 0.5F).roundToInt() else desiredWidth.roundToInt(),
            paint
        )
    }

    fun createStaticLayout(width: Int, paint: TextPaint): StaticLayout {
        // setLineSpacing takes the added spacing first and the multiplier second; maxLines is not
        // applied here.
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult)
            .setIncludePad(includePad).setEllipsize(ellipsize)
            .setEllipsizedWidth(ellipsizedWidth).build()
    }

    private var _isInvalidated = false

    /** Mark the layout as invalidated  */
    private fun invalidate() {
        // Only marks the layout for a rebuild on its next read and requests no redraw, which is
        // why setters also call invalidateSelf.
        _isInvalidated = true
    }

    override fun onBoundsChange(bounds: Rect) {
        // The background always tracks the bounds, and textBounds is refreshed even when the
        // layout itself is kept.
        background?.bounds = bounds

        updatePaddingRect()

        // With both maxima fixed and auto-size off, the layout does not depend on the bounds, so
        // the cached layout is kept and no redraw is requested.
        if (maxWidth != UNSET && maxHeight != UNSET && !autoSizeEnabled) return

        invalidate()
        invalidateSelf()
    }

    /** Set the text of this drawable  */
    public fun setText(text: CharSequence) = apply {
        // Unlike setTextResource, this does not compare against the current text and always
        // rebuilds.
        this.text = text
        invalidate()
        invalidateSelf()
    }

    private var maxLines = 1

    public fun setTextResource(@StringRes text: Int) = apply {
        val newText = resources.getText(text)
        if (newText == this.text) return@apply
        this.text = newText
        invalidate()
        invalidateSelf()
    }

    /** Set this drawable's background  */
    public fun setBackground(background: Drawable?): TextDrawable {
        // Detaching the old background stops its invalidations from reaching this drawable. The
        // new one forwards them through invalidateDrawable and the scheduling methods below to
        // this drawable's own callback.
        this.background?.callback = null

        this.background = background?.apply {
            callback = this@TextDrawable
        }
        this.background?.bounds = bounds
        invalidateSelf()

        return this
    }

    override fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawText(canvas)
    }

    /** Draw the text inside the text bounds  */
    private fun drawText(canvas: Canvas) {
        // textBounds is the bounds minus padding, so nothing is drawn, and the listener is not
        // called, until the bounds exceed the padding.
        if (textBounds.isEmpty) return

        // Runs before canvas.save, so canvas changes it makes remain after the text is drawn;
        // onAfterDraw runs after restore.
        drawListener?.onBeforeDraw(this, canvas, paint)

        canvas.save()

        // Centering uses the gap between the bounds and the intrinsic size. With a bounds height
        // of 200, an intrinsic height of 80 and a top padding of 10, the text top lands at 10 + 60
        // = 70. Any other gravity value leaves the canvas untranslated.
        when (gravity) {
            Gravity.GRAVITY_TOP_LEFT -> canvas.translate(
                textBounds.left.toFloat(),
                textBounds.top.toFloat()
            )
            Gravity.GRAVITY_LEFT_CENTER -> canvas.translate(
                textBounds.left.toFloat(),
                textBounds.top + (bounds.height() - intrinsicHeight) / 2F
            )
            Gravity.GRAVITY_HORIZONTAL_CENTER -> canvas.translate(
                textBounds.left + (bounds.width() - intrinsicWidth) / 2F,
                textBounds.top.toFloat()
            )
            Gravity.GRAVITY_CENTER -> canvas.translate(
                textBounds.left + (bounds.width() - intrinsicWidth) / 2F,
                textBounds.top + (bounds.height() - intrinsicHeight) / 2F
            )
        }

        // A zero stroke color or a non-positive width skips the outline pass entirely.
        if (strokeColor != 0 && strokeWidth > 0) {
            val oldStroke = paint.strokeWidth
            val oldColor = paint.color

            // Drawing with stroke
            paint.strokeWidth = strokeWidth
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            // The outline takes the alpha of the text color, so half-transparent text gets an
            // equally transparent outline.
            paint.alpha = oldColor shr 24 and 255

            // The shift is not undone before the fill pass, so outline and fill are both offset by
            // half the stroke width. The intrinsic sizes add the full stroke width to make room
            // for it.
            canvas.translate(strokeWidth / 2, strokeWidth / 2)
            staticLayout.draw(canvas)

            // Restore the fill paint for the text on top
            paint.strokeWidth = oldStroke
            // Restoring the color also restores the alpha that was changed for the outline.
            paint.color = oldColor
            paint.style = Paint.Style.FILL
        }

        staticLayout.draw(canvas)

        canvas.restore()

        drawListener?.onAfterDraw(this, canvas, paint)
    }

    /**
     * Alpha is part of the paint's color, so setTextColor replaces any alpha set here, and
     * setAlpha changes the text color's alpha.
     */
    public override fun getAlpha() = paint.alpha

    public override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    public override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    public override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }

    public override fun getIntrinsicHeight(): Int =
        (staticLayout.height + padding.top + padding.bottom + strokeWidth).roundToInt()

    public override fun getIntrinsicWidth(): Int =
        (staticLayout.width + padding.left + padding.right + strokeWidth).roundToInt()

    public override fun isStateful() = super.isStateful() || (background?.isStateful ?: false)

    public override fun setState(stateSet: IntArray): Boolean {
        // The background is updated first and unconditionally, so the || below cannot skip it; the
        // result is true if either state changed.
        val defaultState = background?.setState(stateSet) ?: false
        return super.setState(stateSet) || defaultState
    }

    fun updatePaddingRect() {
        // Called on bounds changes, padding changes and layout rebuilds, so drawing always sees
        // the current padded area.
        textBounds.set(bounds)
        textBounds.left += padding.left
        textBounds.top += padding.top
        textBounds.right -= padding.right
        textBounds.bottom -= padding.bottom
    }

    private fun drawBackground(canvas: Canvas) {
        background?.draw(canvas)
    }

    override fun toString(): String {
        return "TextDrawable(resources=$resources, source=$text, maxWidth=$maxWidth, align=$alignment, spacingmult=$spacingMult, spacingadd=$spacingAdd, includepad=$includePad, ellipsize=$ellipsize, ellipsizedWidth=$ellipsizedWidth, drawableDrawProxy=$drawListener, background=$background, paddingRect=$padding, textBounds=$textBounds, _staticLayout=$cached_staticLayout, isInvalidated=$_isInvalidated)"
    }

    fun applyAutoSize() {
        // Ends auto-sizing and fixes the text size at the starting size autoSizeMax, not at the
        // size the last search settled on. If auto-size was off, nothing changes.
        val wasAutoSizeEnabled = autoSizeEnabled
        autoSizeEnabled = false
        if (wasAutoSizeEnabled) {
            setTextSize2(autoSizeMax)
        }
    }

    /**
     * Called around the text pass only; the background is drawn before onBeforeDraw.
     */
    public interface DrawListener {
        public fun onBeforeDraw(drawable: TextDrawable, canvas: Canvas, paint: Paint)
        public fun onAfterDraw(drawable: TextDrawable, canvas: Canvas, paint: Paint)
    }

    @Retention(AnnotationRetention.SOURCE)
    public annotation class Gravity {

        companion object {

            /**
             * Bit 0 requests vertical centering and bit 1 horizontal centering, so GRAVITY_CENTER
             * combines both.
             */
            public const val GRAVITY_TOP_LEFT = 0b0
            public const val GRAVITY_LEFT_CENTER = 0b1
            public const val GRAVITY_HORIZONTAL_CENTER = 0b10
            public const val GRAVITY_CENTER = 0b11
        }
    }
}
