/*
 * Draws the bitmap cached under key onto the input bitmap in place through a pooled canvas,
 * returning that same bitmap, unchanged when nothing is cached.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

class OverlayOperation(val key: String, val matrix: Matrix, val scale: Int) : PhotoOperation {

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap {
        val snap = BitmapCache.create("tem").getBitmap(key)
        if (snap != null) {
            // Both axes use width over scale, so with width 2000 and scale 1000 the overlay grows
            // 2x uniformly.
            matrix.postScale(bitmap.width.toFloat() / scale, bitmap.width.toFloat() / scale)
            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(bitmap)
            canvas.drawBitmap(snap, matrix, null)
            CanvasPool.recycleCanvas(canvas)
        }
        return bitmap
    }

    override val name: String
        get() = "OverlayerOperation"
}
