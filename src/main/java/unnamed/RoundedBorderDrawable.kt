/*
 * Draws a rounded rectangle in two layers: an outline stroked along borderPath with strokePaint,
 * and an inner fill drawn along fillPath with fillPaint, each colored by its own
 * LinearGradientBean. Setters that change geometry (radius, radii, stroke width, offset, padding,
 * angles, sides) call updateBounds. It insets the bounds by the padding, rebuilds both paths, aims
 * each gradient along its quarter-turn angle and pushes the gradients into the paints, then
 * invalidateSelf asks for a redraw. Later gradient edits arrive through onGradientChanged, and
 * state changes re-resolve shadow and gradient colors through onStateChange. The stroke is drawn
 * first, so the fill paints over it.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.Size

class RoundedBorderDrawable : Drawable(), LinearGradientBean.OnGradientChangeListener {

    private val strokePaint: Paint
    private val fillPaint: Paint
    /**
     * Created only on first use in draw, which happens only when useShadow is on and the fill
     * paint is not fully opaque.
     */
    private val shadowPaintLazy = lazy { createShadowPaint() }
    private val borderPath = Path()
    private val fillPath = Path()
    private val constantState = ConstantStateImpl()

    private var startSide: LinearGradientBean
    private var endSide: LinearGradientBean

    private var cornerRadius = 0f
    /**
     * When non-null, these eight values replace cornerRadius for both paths. The caller's array is
     * kept by reference, so later edits to it take effect at the next rebuild.
     */
    private var cornerRadii: FloatArray? = null
    /**
     * Scratch buffer reused for the fill path's shrunken radii, so a rebuild does not allocate a
     * new array each time.
     */
    private var tempRadii: FloatArray? = null
    private var strokeWidth = 0f
    /**
     * Extra gap between the stroke's inner edge and the fill; only the fill path's inset uses it.
     */
    private var offset = 0f
    private var padding: Rect? = null

    /**
     * Gradient directions in degrees; the setters accept only 0, 90, 180 or 270.
     */
    private var startAngle = 0
    private var endAngle = 0

    private var alpha = 0xFF
    private var enabled = true
    private var useShadow = false
    private var strokeEnabled = true
    private var colorFilter: ColorFilter? = null

    /**
     * Kept only while a state-dependent fill shadow is active, so onStateChange can re-resolve its
     * color; the three fields below hold the layer geometry for that call.
     */
    private var shadowColor: ColorStateList? = null
    private var shadowRadius = 0f
    private var shadowDx = 0f
    private var shadowDy = 0f

    private fun createShadowPaint(): Paint = BitmapGenerator.createPaint()

    /**
     * Both sides start with this drawable as listener, so their later edits reach
     * onGradientChanged.
     */
    init {
        val antiAlias = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        strokePaint = Paint(antiAlias).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        fillPaint = Paint(antiAlias).apply {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        startSide = LinearGradientBean().apply { listener = this@RoundedBorderDrawable }
        endSide = LinearGradientBean().apply { listener = this@RoundedBorderDrawable }
    }

    fun setOffset(value: Float) {
        if (offset != value) {
            offset = value
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Handles null on either side. Clearing non-null radii falls back to cornerRadius, equal
     * content does nothing, and any other change rebuilds the paths.
     */
    fun setCornerRadii(
        @Size(value = 8L) radii: FloatArray?
    ) {
        val old = cornerRadii
        if (old != null) {
            if (radii == null) {
                cornerRadii = null
                updateBounds(null)
                invalidateSelf()
                return
            }
            if (!radii.contentEquals(old)) {
                cornerRadii = radii
                updateBounds(null)
                invalidateSelf()
            }
        } else if (radii != null) {
            cornerRadii = radii
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Used only while cornerRadii is null.
     */
    fun setCornerRadius(radius: Float) {
        if (cornerRadius != radius) {
            cornerRadius = radius
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Creates a zero Rect on first use, so after any setPaddingValues call getPadding reports
     * padding, even when all four values are zero.
     */
    private fun ensurePaddingRect(): Rect {
        return padding ?: Rect().also { padding = it }
    }

    /**
     * Example: bounds 0,0,100,50 with padding 5 on each side give a drawing rect of 5,5,95,45.
     * Nothing is rebuilt when all four values already match.
     */
    fun setPaddingValues(left: Int, top: Int, right: Int, bottom: Int) {
        ensurePaddingRect().let { r ->
            val changed = left != r.left || top != r.top ||
                    right != r.right || bottom != r.bottom
            if (changed) {
                r.set(left, top, right, bottom)
                refreshBounds()
            }
        }
    }

    /**
     * Null drops the padding rect entirely, and the paths are rebuilt only if a rect was set.
     */
    fun setPadding(value: Rect?) {
        if (value != null) {
            setPaddingValues(value.left, value.top, value.right, value.bottom)
        } else if (padding != null) {
            padding = null
            refreshBounds()
        }
    }

    fun setEnabled(value: Boolean) {
        if (value != enabled) {
            enabled = value
            invalidateSelf()
        }
    }

    fun setUseShadow(value: Boolean) {
        if (value != useShadow) {
            useShadow = value
            invalidateSelf()
        }
    }

    fun setStrokeEnabled(value: Boolean) {
        if (value != strokeEnabled) {
            strokeEnabled = value
            invalidateSelf()
        }
    }

    /**
     * The new side always gets this drawable as listener, but geometry is rebuilt and pushed into
     * the paints only when isChanged reports true.
     */
    fun setEndSide(value: LinearGradientBean) {
        value.listener = this
        endSide = value
        if (value.isChanged()) {
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Values outside the four quarter turns are ignored without notice.
     */
    fun setEndAngle(value: Int) {
        if (value != endAngle && isQuarterTurn(value)) {
            endAngle = value
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Fixed-color shadow. Clearing shadowColor stops onStateChange from overwriting it.
     */
    fun setFillShadow(radius: Float, dx: Float, dy: Float, @ColorInt color: Int) {
        shadowColor = null
        fillPaint.setShadowLayer(radius, dx, dy, color)
        invalidateSelf()
    }

    /**
     * Resolves the colors against the drawable's current state. A resolved color of 0 leaves every
     * field and the paint unchanged, and that includes a state with no match, because 0 is the
     * default.
     */
    fun setFillShadowColors(radius: Float, dx: Float, dy: Float, colors: ColorStateList) {
        val color = colors.getColorForState(state, 0)
        if (color == 0) return
        shadowRadius = radius
        shadowDx = dx
        shadowDy = dy
        shadowColor = colors
        fillPaint.setShadowLayer(radius, dx, dy, color)
        invalidateSelf()
    }

    fun setStartSide(value: LinearGradientBean) {
        value.listener = this
        startSide = value
        if (value.isChanged()) {
            updateBounds(null)
            invalidateSelf()
        }
    }

    fun setStartAngle(value: Int) {
        if (value != startAngle && isQuarterTurn(value)) {
            startAngle = value
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Unlike the fill shadow, the stroke shadow has no state-dependent form.
     */
    fun setStrokeShadow(radius: Float, dx: Float, dy: Float, @ColorInt color: Int) {
        strokePaint.setShadowLayer(radius, dx, dy, color)
        invalidateSelf()
    }

    /**
     * The paths are rebuilt as well, because both insets depend on the width.
     */
    fun setStrokeWidth(value: Float) {
        if (strokeWidth != value) {
            strokeWidth = value
            strokePaint.strokeWidth = value
            updateBounds(null)
            invalidateSelf()
        }
    }

    /**
     * Maps a quarter turn to a gradient line through the rect's center: 0 runs left to right, 90
     * bottom to top, 180 right to left and 270 top to bottom. Any other angle leaves the side's
     * coordinates as they were.
     */
    fun applySideBounds(
        side: LinearGradientBean, angle: Int,
        left: Float, top: Float, right: Float, bottom: Float
    ) {
        when (angle) {
            0 -> side.setCoordinates(
                left, (top + bottom) / 2f, right,
                (top + bottom) / 2f, false
            )
            90 -> side.setCoordinates(
                (left + right) / 2f, bottom,
                (left + right) / 2f, top, false
            )
            180 -> side.setCoordinates(
                right, (top + bottom) / 2f, left,
                (top + bottom) / 2f, false
            )
            270 -> side.setCoordinates(
                (left + right) / 2f, top,
                (left + right) / 2f, bottom, false
            )
        }
    }

    /**
     * Null means the drawable's current bounds. Both paths and both gradient lines use the padded
     * rect, and the gradients go into the paints only after their coordinates are set.
     */
    fun updateBounds(overrideBounds: Rect?) {
        val r = overrideBounds ?: bounds
        var left = r.left.toFloat()
        var top = r.top.toFloat()
        var right = r.right.toFloat()
        var bottom = r.bottom.toFloat()
        padding?.let {
            left += it.left.toFloat()
            top += it.top.toFloat()
            right -= it.right.toFloat()
            bottom -= it.bottom.toFloat()
        }
        buildRectPath(borderPath, left, top, right, bottom, true)
        applySideBounds(startSide, startAngle, left, top, right, bottom)
        // Passing false gives the fill inset: offset plus the full stroke width.
        buildRectPath(fillPath, left, top, right, bottom, strokeEnabled = false)
        applySideBounds(endSide, endAngle, left, top, right, bottom)
        startSide.applyToPaint(strokePaint)
        endSide.applyToPaint(fillPaint)
    }

    /**
     * Same rebuild as updateBounds(null), followed by a redraw.
     */
    fun refreshBounds() {
        updateBounds(bounds)
        invalidateSelf()
    }

    /**
     * Identity check. Only the instance now held in endSide feeds fillPaint; any other side feeds
     * strokePaint.
     */
    override fun onGradientChanged(side: LinearGradientBean) {
        if (side === endSide) side.applyToPaint(fillPaint)
        else side.applyToPaint(strokePaint)
        invalidateSelf()
    }

    /**
     * Resets the path first, so an inverted rect, or one too small for the inset, leaves the path
     * empty and draw then skips it.
     */
    fun buildRectPath(
        path: Path, left: Float, top: Float, right: Float, bottom: Float,
        strokeEnabled: Boolean = false
    ) {
        path.reset()
        if (left > right || top > bottom) return
        // Stroke paths are inset by half the stroke width, fill paths by the whole stroke plus the offset.
        val sw = if (strokeEnabled) this.strokeWidth / 2f else offset + this.strokeWidth

        val radii = cornerRadii
        if (radii != null) {
            // The stroke path keeps the given radii, while the fill path's radii shrink by the
            // inset and are clamped at zero. Example: radius 10, stroke width 4 and offset 2 give
            // a stroke path inset 2 with radius 10, and a fill path inset 6 with radius 4.
            val out = if (strokeEnabled) radii else ensureTempRadii().also { r ->
                for (i in radii.indices) {
                    if (i < r.size) {
                        r[i] = radii[i] - sw
                        if (r[i] < 0f) r[i] = 0f
                    }
                }
            }
            // The rect must be wider and taller than twice the inset. A width of 12 with an inset
            // of 6 fails the check and leaves the path empty.
            if (right - left > sw * 2f && bottom - top > sw * 2f) {
                path.addRoundRect(left + sw, top + sw, right - sw, bottom - sw,
                    out, Path.Direction.CW)
            }
        } else {
            var r = if (strokeEnabled) cornerRadius else cornerRadius - sw
            if (r < 0f) r = 0f
            if (right - left > sw * 2f && bottom - top > sw * 2f) {
                path.addRoundRect(left + sw, top + sw, right - sw, bottom - sw,
                    r, r, Path.Direction.CW)
            }
        }
    }

    fun isQuarterTurn(value: Int): Boolean {
        return value == 0 || value == 90 || value == 180 || value == 270
    }

    fun clearFillShadow() {
        fillPaint.clearShadowLayer()
        shadowColor = null
        invalidateSelf()
    }

    fun clearStrokeShadow() {
        strokePaint.clearShadowLayer()
        invalidateSelf()
    }

    /**
     * Nothing is drawn while disabled. The stroke needs a positive width and strokeEnabled. The
     * shadow pass uses the separate lazy paint, is drawn under the fill, and runs only when the
     * fill paint is translucent.
     */
    override fun draw(canvas: Canvas) {
        if (!enabled) return
        if (strokeWidth > 0f && strokeEnabled && !borderPath.isEmpty) {
            canvas.drawPath(borderPath, strokePaint)
        }
        if (!fillPath.isEmpty) {
            if (useShadow && fillPaint.alpha != 0xFF) {
                canvas.drawPath(fillPath, shadowPaintLazy.value)
            }
            canvas.drawPath(fillPath, fillPaint)
        }
    }

    /**
     * Always reports translucent, whatever the paints hold.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Sets the same alpha on both paints. On fillPaint, a value below 255 also enables the shadow
     * pass in draw when useShadow is on.
     */
    override fun setAlpha(alpha: Int) {
        if (alpha != this.alpha) {
            this.alpha = alpha
            fillPaint.alpha = alpha
            strokePaint.alpha = alpha
            invalidateSelf()
        }
    }

    override fun getAlpha(): Int = this.alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (this.colorFilter != colorFilter) {
            this.colorFilter = colorFilter
            strokePaint.colorFilter = colorFilter
            fillPaint.colorFilter = colorFilter
            invalidateSelf()
        }
    }

    override fun getColorFilter(): ColorFilter? = this.colorFilter

    /**
     * Returns true with the stored rect whenever one exists, zeros included; otherwise it defers
     * to Drawable.
     */
    override fun getPadding(outPadding: Rect): Boolean {
        padding?.let {
            outPadding.set(it)
            return true
        }
        return super.getPadding(outPadding)
    }

    /**
     * Stateful if either side's colors are stateful, or if a stored shadow color list is.
     */
    override fun isStateful(): Boolean {
        if (endSide.hasStatefulColor() || startSide.hasStatefulColor()) return true
        val sc = this.shadowColor ?: return false
        return sc.isStateful
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateBounds(bounds)
        invalidateSelf()
    }

    /**
     * A stored shadow color list is re-applied on every state change and always counts as a
     * change. The infix or evaluates both sides, so each side is updated even when an earlier step
     * already changed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        var changed = false
        val colors = this.shadowColor
        if (colors != null) {
            setFillShadowColors(shadowRadius, shadowDx, shadowDy, colors)
            changed = true
        }
        changed = changed or endSide.updateColorsForState(state)
        return changed or startSide.updateColorsForState(state)
    }

    override fun getConstantState(): ConstantState = constantState

    /**
     * Returns this same instance, so no separate copy of the paints or paths is made.
     */
    @Suppress("RedundantOverride")
    override fun mutate(): RoundedBorderDrawable = this

    fun getFillPaint(): Paint = fillPaint

    fun getFillPath(): Path = fillPath

    fun getStartSide(): LinearGradientBean = startSide

    fun getStartAngle(): Int = startAngle

    fun getStrokePaint(): Paint = strokePaint

    fun getBorderPath(): Path = borderPath

    fun getStrokeWidth(): Float = strokeWidth

    fun isEnabled(): Boolean = enabled

    fun isUseShadow(): Boolean = useShadow

    fun getOffset(): Float = offset

    fun getCornerRadii(): FloatArray? = cornerRadii

    @Size(value = 8L)
    fun ensureTempRadii(): FloatArray {
        return tempRadii ?: FloatArray(8).also { tempRadii = it }
    }

    fun getCornerRadius(): Float = cornerRadius

    fun getEndSide(): LinearGradientBean = endSide

    fun getEndAngle(): Int = endAngle

    fun getStrokeEnabled(): Boolean = strokeEnabled

    /**
     * newDrawable hands back this very instance, so every holder of the constant state shares one
     * set of paints, paths and sides.
     */
    inner class ConstantStateImpl : ConstantState() {
        override fun newDrawable(): Drawable = this@RoundedBorderDrawable
        override fun getChangingConfigurations(): Int = 0
    }
}
