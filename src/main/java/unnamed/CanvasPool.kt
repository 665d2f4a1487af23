package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import java.util.ArrayDeque

/**
 * Reuses Canvas objects for off-screen drawing. A canvas handed back is unbound from its bitmap and
 * its matrix and clip are reset, so the next user starts clean.
 */
object CanvasPool {
    private const val MAX_POOLED = 8

    private val pool = ArrayDeque<Canvas>()

    @JvmStatic
    fun obtainCanvas(): Canvas = synchronized(pool) { pool.pollFirst() } ?: Canvas()

    @JvmStatic
    fun recycleCanvas(canvas: Canvas) {
        canvas.setBitmap(null)
        synchronized(pool) {
            if (pool.size < MAX_POOLED && canvas !in pool) pool.addFirst(canvas)
        }
    }

    /**
     * Binds canvas to a new mutable ARGB_8888 bitmap the size of base, draws base into it and
     * returns that bitmap; base itself is left as it is.
     */
    @JvmStatic
    fun drawBase(canvas: Canvas, base: Bitmap, paint: Paint?): Bitmap {
        val result = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(result)
        canvas.drawBitmap(base, 0f, 0f, paint)
        return result
    }

    /**
     * Binds canvas to a new mutable bitmap the size of image, draws image into it and returns it
     * as a layer, so later drawing on canvas lands on that layer.
     */
    @JvmStatic
    fun createLayer(canvas: Canvas, image: ImageWrapper, paint: Paint?): ImageWrapper {
        val result = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(result)
        image.drawAt(canvas, 0f, 0f, paint)
        return BitmapLayer(result)
    }
}
