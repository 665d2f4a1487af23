/*
 * Renders a drawing callback into bitmaps: draw hands the caller's canvas and paint straight to
 * drawBlock, while toBitmap and crop each build a canvas over an ARGB_8888 bitmap and go through
 * draw with no paint.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect

/**
 * Pixels of [width] x [height] that [drawBlock] draws at the canvas origin: drawn on demand,
 * rendered whole or cropped into a bitmap.
 */
class CanvasWrapper(
    override val width: Int,
    override val height: Int,
    private val drawBlock: (CanvasWrapper, Canvas, Paint?) -> Unit
) : BitmapSource {

    override fun draw(canvas: Canvas, paint: Paint?) {
        drawBlock(this, canvas, paint)
    }

    override fun toBitmap(reuse: Bitmap?): Bitmap {
        // A reuse bitmap is taken only when isMatch accepts it for this width and height; it is
        // cleared to transparent first, so earlier pixels do not show through.
        val out = if (reuse != null && isMatch(reuse, width, height)) {
            reuse.also { Canvas(it).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }
        } else {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        draw(Canvas(out), null)
        return out
    }

    override fun crop(rect: Rect): Bitmap {
        // Each side is at least 1, because createBitmap rejects a zero size; an empty rect gives a
        // 1x1 bitmap.
        val out = Bitmap.createBitmap(rect.width().coerceAtLeast(1), rect.height().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // Shifting by the rect's top-left puts that corner at the bitmap origin: for rect (10, 20,
        // 50, 60), source pixel (10, 20) lands at (0, 0) of a 40x40 bitmap.
        canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
        draw(canvas, null)
        return out
    }
}
