package unnamed

import android.graphics.Bitmap
import android.graphics.RectF

/** Rectangles of a bitmap in its own pixels. */
object BitmapRects {

    /** The whole bitmap: (0, 0, width, height). */
    @JvmStatic
    fun bitmapBoundsF(bitmap: Bitmap): RectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    /** The smallest rectangle holding every pixel that is not fully transparent; empty when none is. */
    @JvmStatic
    fun opaqueBounds(bitmap: Bitmap): RectF {
        val width = bitmap.width
        val height = bitmap.height
        val row = IntArray(width)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (x in 0 until width) {
                if (row[x] ushr 24 != 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    bottom = y
                }
            }
        }
        if (right < 0) return RectF()
        return RectF(left.toFloat(), top.toFloat(), (right + 1).toFloat(), (bottom + 1).toFloat())
    }
}
