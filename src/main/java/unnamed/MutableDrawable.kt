/*
 * Draws a bitmap layer and then, when one is set, an overlay image over it, passing the overlay
 * the same canvas, matrix, offset or rectangles so both line up. The overlay can be replaced or
 * cleared between draws without touching the bitmap, and a flag lets recycle() skip freeing it.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * A bitmap with an image drawn over it in the bitmap's own coordinates; the overlay can be
 * swapped without touching the bitmap.
 */
class MutableDrawable(source: Bitmap) : BitmapLayer(source) {

    private var overlay: ImageWrapper? = null
    private var unrecyclable = false

    fun setOverlay(drawable: ImageWrapper?) {
        overlay = drawable
    }

    /** When set, recycle() leaves the bitmap alive. */
    fun setUnrecyclable(value: Boolean) {
        unrecyclable = value
    }

    override fun recycle() {
        // While the flag is set the call does nothing; clearing it lets a later recycle() reach
        // the base class.
        if (!unrecyclable) super.recycle()
    }

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, paint: Paint?) {
        // The bitmap is drawn first so the overlay paints on top; a null overlay leaves only the
        // bitmap.
        super.drawWithMatrix(canvas, matrix, paint)
        overlay?.draw(canvas, matrix, paint)
    }

    override fun drawAt(canvas: Canvas, dx: Float, dy: Float, paint: Paint?) {
        super.drawAt(canvas, dx, dy, paint)
        overlay?.let {
            // Saving and restoring around the overlay undoes any matrix or clip change its drawAt
            // makes, so later drawing on this canvas is unaffected.
            canvas.save()
            it.drawAt(canvas, dx, dy, paint)
            canvas.restore()
        }
    }

    override fun drawInRect(canvas: Canvas, sourceRect: Rect?, targetRect: Rect, paint: Paint?) {
        super.drawInRect(canvas, sourceRect, targetRect, paint)
        overlay?.drawInRect(canvas, sourceRect, targetRect, paint)
    }

    override fun drawInRectF(canvas: Canvas, sourceRect: Rect?, targetRect: RectF, paint: Paint?) {
        super.drawInRectF(canvas, sourceRect, targetRect, paint)
        overlay?.drawInRectF(canvas, sourceRect, targetRect, paint)
    }
}
