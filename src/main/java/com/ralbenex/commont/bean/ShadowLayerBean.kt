/*
 * Holds shadow-layer settings and applies them to Android Paint objects, keeping one lazily
 * created Paint that is refreshed only after set marks a change.
 */
package com.ralbenex.commont.bean

import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.annotation.Keep

@Keep
data class ShadowLayerBean(
    var radius: Float,
    var dx: Float,
    var dy: Float,
    @ColorInt var shadowColor: Int
) {

    private val mPaint by lazy { Paint() }

    private var isChange = true

    fun getShadowLayerPaint(): Paint {

        // With a change pending, the settings are bound to the cached Paint and the flag becomes
        // false, so later calls return it untouched.
        isChange = if (isChange)
            apply { bindPaint(mPaint) }.isChange.not()
        else this.isChange
        return mPaint
    }

    fun bindPaint(paint: Paint) = paint.setShadowLayer(radius, dx, dy, shadowColor)

    fun unBindPaint(paint: Paint) = paint.clearShadowLayer()

    fun set(
        radius: Float = this.radius,
        dx: Float = this.dx,
        dy: Float = this.dy,
        @ColorInt shadowColor: Int = this.shadowColor,
    ) {
        this.let {
            it.radius = radius
            it.dx = dx
            it.dy = dy
            it.shadowColor = shadowColor
            it.isChange = true
        }
    }
}
