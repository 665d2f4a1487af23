/*
 * Wraps a bitmap as a BitmapSource whose reported size adds padding on each side, with the bitmap
 * scaled into the inner rectangle. Drawing, toBitmap and the rect accessors all use that one rect,
 * which is fixed at construction.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

/**
 * 包含宽高
 */
class BitmapLayer2(val bitmap: Bitmap, paddingLeft: Int, paddingTop: Int, paddingRight: Int,
                   paddingBottom: Int,
                   width: Int = bitmap.width, height: Int = bitmap.height): BitmapSource {

    override val width : Int = width + paddingLeft + paddingRight
    override val height: Int = height + paddingTop + paddingBottom
    /**
     * Inner area inside the padding, e.g. a 100x50 bitmap with padding 10, 5, 10, 5 gives a 120x60
     * size and rect (10, 5, 110, 55); custom width/height stretch the bitmap to fit.
     */
    private val rect = Rect(paddingLeft, paddingTop, this.width - paddingRight,
        this.height - paddingBottom)

    override fun draw(canvas: Canvas, paint: Paint?) {
        // A null source rect takes the whole bitmap and scales it into rect.
        canvas.drawBitmap(bitmap, null, rect, paint)
    }

    override fun toBitmap(out: Bitmap?): Bitmap {
        if (out != null && out.width == width && out.height == height) {
            val canvas = Canvas(out)
            // A reused bitmap is cleared to transparent first, so the padding does not keep
            // earlier pixels.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
            draw(canvas, null)
            return out
        }

        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(out), null)
        return out
    }

    override fun rectF(): RectF {
        // Built from rect, so changes to the returned RectF do not touch the stored rect.
        return RectF(rect)
    }

    override fun crop(region: Rect): Bitmap {
        throw NotImplementedError("not support clipRegion")
    }

    override fun getRect(): Rect {
        return Rect(rect)
    }

    fun copyRect(): Rect {
        return Rect(rect)
    }
}
