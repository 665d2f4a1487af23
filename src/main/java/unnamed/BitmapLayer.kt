/*
 * Every ImageWrapper call reads the bitmap held at that moment, so the size getters and all four
 * draw methods follow setBitmap at once.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * An ImageWrapper backed by one bitmap. The bitmap can be swapped; recycle frees it.
 */
open class BitmapLayer(private var current: Bitmap) : ImageWrapper {

    override fun getWidth(): Int = current.width

    override fun getHeight(): Int = current.height

    override fun getBitmap(): Bitmap = current

    /**
     * Replaces the held bitmap without recycling the old one, so the caller still owns the bitmap
     * it replaces.
     */
    open fun setBitmap(bitmap: Bitmap) {
        current = bitmap
    }

    /** A layer over a mutable copy of the current bitmap. */
    override fun copy(): ImageWrapper = BitmapLayer(current.copy(current.config ?: Bitmap.Config.ARGB_8888, true))

    /**
     * Recycles the held bitmap in place. Layers made earlier by copy hold their own pixels and
     * stay usable.
     */
    override fun recycle() {
        current.recycle()
    }

    override fun isRecycled(): Boolean = current.isRecycled

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, paint: Paint?) {
        canvas.drawBitmap(current, matrix, paint)
    }

    override fun drawAt(canvas: Canvas, dx: Float, dy: Float, paint: Paint?) {
        canvas.drawBitmap(current, dx, dy, paint)
    }

    /**
     * A null sourceRect draws the whole bitmap, scaled to fill targetRect.
     */
    override fun drawInRect(canvas: Canvas, sourceRect: Rect?, targetRect: Rect, paint: Paint?) {
        canvas.drawBitmap(current, sourceRect, targetRect, paint)
    }

    override fun drawInRectF(canvas: Canvas, sourceRect: Rect?, targetRect: RectF, paint: Paint?) {
        canvas.drawBitmap(current, sourceRect, targetRect, paint)
    }
}
