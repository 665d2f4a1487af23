/*
 * Paints a translucent color over the whole view and, when a highlight shape and a non-empty range
 * are both set, cuts that shape out of the color at the range's position. Each setter stores its
 * value, keeps the shape sized to the range and calls invalidate, so the setters can be called in
 * any order.
 */
package com.ralbenex.photoeraser.controller.deleteobject.tip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.graphics.withTranslation

internal class MaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    fun setMaskColor(@ColorInt color: Int): MaskView {
        maskColor = color
        invalidate()
        return this
    }

    private var shape: Shape? = null

    /**
     * The shape is resized here and in setHighlightRange, so it fits the range whichever setter
     * runs first.
     */
    fun setHighlightShape(value: Shape?) {
        shape = value
        value?.resize(range.width().toFloat(), range.height().toFloat())
        invalidate()
    }

    private val range: Rect = Rect()

    fun setHighlightRange(value: Rect) {
        range.set(value)
        shape?.resize(value.width().toFloat(), value.height().toFloat())
        invalidate()
    }

    private var maskColor = Color.argb(200, 0, 0, 0)

    /**
     * Example: range (100, 200, 300, 260) sizes the shape to 200 by 60 and draws it at (100, 200).
     * A null shape or an empty range masks the whole view with no hole.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        shape?.takeIf { !range.isEmpty }?.let { shape ->
            // Fill the mask on its own layer, then cut the highlighted shape out of it.
            val saveLayer = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            canvas.drawColor(maskColor)
            paint.xfermode = dstMode
            canvas.withTranslation(range.left.toFloat(), range.top.toFloat()) {
                shape.draw(canvas, paint)
            }
            // Cleared so that later draws start with a plain paint.
            paint.xfermode = null
            canvas.restoreToCount(saveLayer)
        } ?: run {
            canvas.drawColor(maskColor)
        }
    }

    private val dstMode by lazy { PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }

    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) }
}
