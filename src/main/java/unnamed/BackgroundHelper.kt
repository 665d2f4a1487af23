/*
 * Configures a RoundedBorderDrawable from XML attributes and from later calls: an end-side colour
 * (solid, state list or two-colour gradient), a start-side stroke colour and width, a corner
 * radius, border spacing and a fill shadow. The constructor reads the styled attributes once, and
 * every setter edits that same lazily created drawable. Shadow parameters are kept here so that
 * setShadowEnabled can apply or clear them. DrawableCallback lets setSize install the drawable in
 * a host once bounds are known, so setCallback has to come before setSize.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.ralbenex.commont.R

class BackgroundHelper(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int,
) {

    /**
     * Created on first access; with no attrs the init block never touches it, so it keeps its own
     * defaults until a setter runs.
     */
    private val drawable by lazy { RoundedBorderDrawable() }

    private var solidColor: Int? = null
    private var shadowEnabled: Boolean = false
    private var callback: DrawableCallback? = null
    /**
     * State-list shadow colour read from XML; setShadowEnabled prefers it over solidColor, and
     * setShadow clears it.
     */
    private var shadowColor: ColorStateList? = null
    private var shadowRadius: Float = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f
    private var strokeWidth: Float = 0f

    fun reset() {
        drawable.mutate().clearFillShadow()
    }

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.BackgroundHelper,
                defStyleAttr,
                defStyleRes
            )

            val cornerStartColor = ta.getColorStateList(R.styleable.BackgroundHelper_cornerStartColor)
            val cornerEndColor = ta.getColorStateList(R.styleable.BackgroundHelper_cornerEndColor)
            // Either gradient colour selects the two-colour path, with the angle attribute
            // defaulting to 0; only when both are absent is the single cornerColor read, and that
            // may itself be null.
            if (cornerStartColor != null || cornerEndColor != null) {
                drawable.getEndSide().setColorStateLists(cornerStartColor, cornerEndColor)
                val cornerGradientAngle = ta.getInt(R.styleable.BackgroundHelper_cornerGradientAngle, 0)
                drawable.setEndAngle(cornerGradientAngle)
            } else {

                val cornerColor = ta.getColorStateList(R.styleable.BackgroundHelper_cornerColor)
                drawable.getEndSide().setColorStateList(cornerColor)
            }

            val cornerRadius = ta.getDimension(R.styleable.BackgroundHelper_cornerRadius, 0f)
            drawable.setCornerRadius(cornerRadius)

            this.shadowColor = ta.getColorStateList(R.styleable.BackgroundHelper_shadowColor)
            this.shadowRadius = ta.getDimension(R.styleable.BackgroundHelper_shadowRadius, this.shadowRadius)
            // Offsets and the enabled flag are read only when a shadow colour and a radius above 0
            // are both given; otherwise the shadow stays off and dx/dy stay 0.
            if (shadowColor != null && shadowRadius > 0) {
                this.shadowDx = ta.getDimension(R.styleable.BackgroundHelper_shadowDx, this.shadowDx)
                this.shadowDy = ta.getDimension(R.styleable.BackgroundHelper_shadowDY, this.shadowDy)
                this.setShadowEnabled(ta.getBoolean(R.styleable.BackgroundHelper_shadowEnabled, true))
            }

            val strokeColor = ta.getColorStateList(R.styleable.BackgroundHelper_strokeColor)
            this.strokeWidth = ta.getDimension(R.styleable.BackgroundHelper_strokeWidth, this.strokeWidth)
            // The stroke colour and enabled flag need both a colour and a width above 0, but the
            // width itself goes to the drawable in every case, 0 included.
            if (strokeColor != null && strokeWidth > 0) {
                drawable.getStartSide().setColorStateList(strokeColor)
                this.setStrokeEnabled(ta.getBoolean(R.styleable.BackgroundHelper_strokeEnabled, true))
            }
            drawable.setStrokeWidth(strokeWidth)
            drawable.setOffset(ta.getDimension(R.styleable.BackgroundHelper_borderSpacing, 0f))
            ta.recycle()

        }
    }

    fun getBackgroundDrawable(): Drawable? = callback?.getDrawable2()

    val shapeDrawable: RoundedBorderDrawable
        get() = drawable

    fun getCallback(): DrawableCallback? = callback

    val isShadowEnabled: Boolean
        get() = shadowEnabled

    fun hasStroke(): Boolean {
        return drawable.isEnabled()
    }

    fun hasShadow() = drawable.getStrokeEnabled()

    /**
     * Sets bounds to (0, 0, w, h), then installs the drawable through the callback unless the
     * callback already returns this instance; with no callback set, updateCallback does nothing.
     */
    fun setSize(w: Int, h: Int) {
        drawable.setBounds(0, 0, w, h)
        if (getBackgroundDrawable() != drawable) {
            updateCallback(drawable)
        }
    }

    fun updateCallback(drawable: Drawable) {
        this.callback?.setDrawable(drawable)
    }

    fun setCornerColor(checkColor: Int) {
        drawable.mutate().apply {
            getEndSide().setColorStateList(null)
            getEndSide().setSolidColor(checkColor)
        }
    }

    fun setCornerColors(backgroundColorStates: ColorStateList) {
        drawable.mutate().apply {
            getEndSide().setColorStateList(backgroundColorStates)
        }
    }

    fun setCornerRadius(cornerRadius: Float) {
        drawable.mutate().setCornerRadius(cornerRadius)
    }

    fun setCallback(callback: DrawableCallback?) {
        this.callback = callback
    }

    /**
     * Acts only when the value changes. Enabling draws from the state list if there is one,
     * otherwise from solidColor; if neither exists, the flag is set but nothing is drawn.
     * Disabling clears the fill shadow.
     */
    fun setShadowEnabled(check: Boolean) {
        if (check != this.shadowEnabled) {
            this.shadowEnabled = check
            if (check) {
                if (this.shadowColor != null) {
                    drawable.mutate().setFillShadowColors(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor!!)
                } else if (this.solidColor != null) {
                    drawable.mutate().setFillShadow(this.shadowRadius, this.shadowDx, this.shadowDy, this.solidColor!!)
                }
            } else {
                reset()
            }
        }
    }

    fun setEnabledState(enabled: Boolean) {
        drawable.setEnabled(enabled)
    }

    /**
     * Swaps any XML state-list shadow for a solid colour, so later enabling uses solidColor; the
     * drawable is updated now only if the shadow is already on, otherwise the values wait for
     * setShadowEnabled(true).
     */
    fun setShadow(
        radius: Float,
        dx: Float,
        dy: Float,
        shadowColor: Int,
    ) {
        this.shadowColor = null
        this.shadowDx = dx
        this.shadowDy = dy
        this.shadowRadius = radius
        this.solidColor = shadowColor
        if (this.shadowEnabled) {
            drawable.mutate().setFillShadow(radius, dx, dy, shadowColor)
        }
    }

    /**
     * Applies only while hasShadow() is true, which reads the drawable's stroke-enabled flag;
     * otherwise the colour is neither applied nor stored.
     */
    fun setStrokeColor(colorBorder: Int) {
        if (hasShadow()) {
            drawable.mutate().getStartSide().setSolidColor(colorBorder)
        }
    }

    fun setStrokeEnabled(enabled: Boolean) {
        drawable.setStrokeEnabled(enabled)
    }

    /**
     * The width is always stored, but it reaches the drawable only under the same hasShadow()
     * check.
     */
    fun setStrokeWidth(width: Float) {
        this.strokeWidth = width
        if (hasShadow()) {
            drawable.mutate().setStrokeWidth(width)
        }
    }

    interface DrawableCallback {
        fun getDrawable2(): Drawable?
        fun setDrawable(drawable: Drawable?)
    }
}
