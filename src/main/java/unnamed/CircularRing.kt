/*
 * Describes an annulus and paints it onto an Android canvas: drawRing fills the outer disc in the
 * ring color, with an optional shadow, then fills the inner disc white and covers it with the
 * stroke color. Setters change geometry and colors between draws without any validation. The
 * caller owns the Paint, and drawRing saves and restores only its style.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt

class CircularRing(
    private var centerX: Float = 0f,
    private var centerY: Float = 0f,
    private var innerRadius: Float = 0f,
    private var outerRadius: Float = 0f
) {
    private var visible: Boolean = true
    @ColorInt private var color: Int = Color.WHITE
    @ColorInt private var strokeColor: Int = Color.TRANSPARENT
    private var hasShadow: Boolean = false
    private var shadowRadius: Float = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f
    @ColorInt private var shadowColor: Int = Color.BLACK

    fun hideShadow() {
        hasShadow = false
    }

    fun drawRing(canvas: Canvas, paint: Paint) {
        // Equal radii give zero width, and inner 20 with outer 15 would be inverted, so both draw
        // nothing; a hidden ring also returns before the paint is touched.
        if (innerRadius >= outerRadius || !visible) return
        val oldStyle = paint.style

        paint.style = Paint.Style.FILL
        paint.color = color

        // The shadow is attached only to the outer disc and cleared right after it, so the inner
        // discs cast none.
        if (hasShadow) {
            paint.setShadowLayer(
                shadowRadius, shadowDx, shadowDy,
                shadowColor,
            )
        }
        canvas.drawCircle(centerX, centerY, outerRadius, paint)
        if (hasShadow) paint.clearShadowLayer()

        // coerce white at destination
        paint.color = Color.WHITE
        canvas.drawCircle(centerX, centerY, innerRadius, paint)

        // With the default transparent stroke color, this fill leaves the white hole unchanged
        // under normal source-over blending.
        paint.color = strokeColor
        canvas.drawCircle(centerX, centerY, innerRadius, paint)
        // Only style is restored below, so the caller's paint keeps the stroke color forced to
        // full alpha.
        paint.alpha = 0xFF

        paint.style = oldStyle
    }

    fun getColor() = color

    fun getCenterX() = centerX

    fun getCenterY() = centerY

    fun getHasShadow() = hasShadow

    fun getStrokeColor() = strokeColor

    fun getInnerRadius() = innerRadius

    fun getOuterRadius() = outerRadius

    fun getRingWidth() = outerRadius - innerRadius

    fun isVisible() = visible

    fun setColor(color: Int) {
        this.color = color
    }

    fun setCenterX(cx: Float) {
        this.centerX = cx
    }

    fun setCenterY(cy: Float) {
        this.centerY = cy
    }

    fun setStrokeColor(color: Int) {
        this.strokeColor = color
    }

    fun setInnerRadius(radius: Float) {
        this.innerRadius = radius
    }

    fun setOuterRadius(radius: Float) {
        this.outerRadius = radius
    }

    fun setCenter(cx: Float, cy: Float) {
        this.centerX = cx
        this.centerY = cy
    }

    fun setShadow(shadowRadius: Float, shadowDx: Float, shadowDy: Float, @ColorInt shadowColor: Int) {
        this.shadowRadius = shadowRadius
        this.shadowDx = shadowDx
        this.shadowDy = shadowDy
        this.shadowColor = shadowColor
        this.hasShadow = true
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun toString(): String {
        return "CircularRng(cx=$centerX, cy=$centerY, innerRadius=$innerRadius, outerRadius=$outerRadius, " +
                "color=$color, hasShadow=$hasShadow, shadowRadius=$shadowRadius, " +
                "shadowDx=$shadowDx, shadowDy=$shadowDy, shadowColor=$shadowColor)"
    }

}
