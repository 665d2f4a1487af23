/*
 * Draws a small drawable at a point supplied by a WatermarkDraw and decides whether a tap lands on
 * it. Subclasses give the drawable resource and a position index, and computeCenter asks the
 * WatermarkDraw to write that position's center into the shared point. Hit testing moves the
 * shared bounds rectangle to that center before testing. Drawing translates to the icon's top-left
 * corner and rotates by the watermark rotation. Both paths do nothing when the icon is hidden.
 */
package com.ralbenex.photoeraser.controller.watermark.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw

abstract class Icon @JvmOverloads constructor(val context: Context, val size: DpSize = DpSize(20.dp, 20.dp)) : Density by Density(context) {
    val widthPx: Float by lazy { size.width.toPx() }
    val heightPx: Float by lazy { size.height.toPx() }

    val padding = 10.dp

    // Touch area: the icon size enlarged by the padding on every side
    val bounds: RectF by lazy {
        // With 20dp icons and 10dp padding at density 2, bounds run from -20 to 60, an 80px
        // square.
        val p = padding.toPx()
        val left = -p
        val top = -p
        RectF(left, top, widthPx + p, heightPx + p)
    }

    private val drawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, getDrawableRes())?.apply {
            setBounds(0, 0, size.width.roundToPx(), size.height.roundToPx())
        }
    }

    @DrawableRes
    abstract fun getDrawableRes(): Int

    abstract fun getPosition(): Int

    open fun onTap(draw: WatermarkDraw): Boolean = false

    open fun onTouchEvent(event: MotionEvent, draw: WatermarkDraw): Boolean = false

    open var isVisible: Boolean = true

    fun containsPoint(x: Float, y: Float, draw: WatermarkDraw): Boolean {
        if (!isVisible) return false
        val center = computeCenter(draw)
        // Bounds keep their size when moved, so with center (100,100) the 80px square spans 60 to
        // 140; the test stays axis-aligned even when the drawing is rotated.
        bounds.offsetTo(center.x - bounds.width() / 2, center.y - bounds.height() / 2)
        return bounds.contains(x, y)
    }

    fun dispatchTap(x: Float, y: Float, draw: WatermarkDraw): Boolean {
        if (containsPoint(x, y, draw)) {
            return onTap(draw)
        }
        return false
    }

    fun draw(canvas: Canvas, draw: WatermarkDraw) {
        if (!isVisible) return
        val drawData = drawable ?: return
        val center = computeCenter(draw)

        canvas.withSave {
            translate(
                center.x - widthPx / 2,
                center.y - heightPx / 2)
            rotate(draw.rotation(),
                widthPx / 2,
                heightPx / 2
            )
            drawData.draw(this)
        }
    }

    fun computeCenter(draw: WatermarkDraw): PointF {
        // The same PointF is filled and returned each time, so a returned value is overwritten by
        // the next call.
        draw.computeIconPosition(getPosition(), point)
        return point
    }

    val point = PointF()
}
