/*
 * Adds an optional rounded border, whose colour depends on the view's state, on top of
 * RoundImageView's mask. setStroke converts the width to pixels and resolves the colour for the
 * current drawable state, and drawableStateChanged resolves it again. drawMask only reads that
 * cached colour.
 */
package com.ralbenex.album.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import com.ralbenex.commont.widget.RoundImageView

class BoundsImageView : RoundImageView {
    private var strokeColor: ColorStateList? = null
    private var strokeWidth = 0f
    private var resolvedStrokeColor = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun drawMask(canvas: Canvas, clip: Boolean) {
        super.drawMask(canvas, clip)
        // A resolved colour of 0 (fully transparent), or a non-positive width, skips the border.
        if (strokeWidth <= 0 || resolvedStrokeColor == 0) {
            return
        }
        // The shared paint's style and colour are saved and put back afterwards, so the parent's
        // later drawing keeps them.
        val style = paint.style
        val color = paint.color
        paint.style = Paint.Style.STROKE
        paint.color = resolvedStrokeColor
        paint.strokeWidth = strokeWidth
        // The rectangle is inset by half the stroke so the line stays inside the view; radius 20
        // with stroke 4 gives inset 2 and corner radius 18, clamped at 0.
        val r = (radius - strokeWidth / 2F).coerceAtLeast(0F)
        canvas.drawRoundRect(
            strokeWidth / 2F, strokeWidth / 2F,
            width - strokeWidth / 2F, height - strokeWidth / 2F,
            r, r, paint
        )
        paint.style = style
        paint.color = color
    }

    private fun updateResolvedStrokeColor() {
        // The default of 0 means a state the list does not match draws no border.
        resolvedStrokeColor = strokeColor?.getColorForState(drawableState, 0) ?: 0
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        updateResolvedStrokeColor()
    }

    fun setStroke(colorStateList: ColorStateList?, width: Float, unit: Int = TypedValue.COMPLEX_UNIT_PX) {
        strokeColor = colorStateList
        strokeWidth = TypedValue.applyDimension(unit, width, context.resources.displayMetrics)
        updateResolvedStrokeColor()
        invalidate()
    }
}
