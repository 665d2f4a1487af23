package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Pixels that can be drawn, rendered whole into a bitmap or cropped, without saying where they
 * come from (a bitmap, a region of one, a drawing block, a patch).
 */
interface BitmapSource {
    val width: Int

    val height: Int

    /** Draws the content at the canvas origin at its own size. */
    fun draw(canvas: Canvas, paint: Paint?)

    /** The whole content as a bitmap; reuse is drawn into when it fits. */
    fun toBitmap(reuse: Bitmap? = null): Bitmap

    /** The part inside rect (in content coordinates) as a bitmap. */
    fun crop(rect: Rect): Bitmap

    fun getRect(): Rect = Rect(0, 0, width, height)

    fun rectF(): RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

    /** Whether bitmap can take a render of width x height: that size, mutable and not recycled. */
    fun isMatch(bitmap: Bitmap, width: Int, height: Int): Boolean =
        bitmap.width == width && bitmap.height == height && bitmap.isMutable && !bitmap.isRecycled
}
