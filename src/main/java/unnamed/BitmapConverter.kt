package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/**
 * Turns an erase mask (opaque = removed) into an edit mask (opaque = kept) of the cutout editor:
 * an ALPHA_8 bitmap from the pool with alpha' = 255 - alpha.
 */
object BitmapConverter {
    fun convert(source: Bitmap, pool: BitmapPool): Bitmap {
        val result = pool.getDirty(source.width, source.height, Bitmap.Config.ALPHA_8)
        result.eraseColor(Color.TRANSPARENT)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(
            floatArrayOf(
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, -1f, 255f,
            )
        )
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(result)
        canvas.drawBitmap(source, 0f, 0f, paint)
        CanvasPool.recycleCanvas(canvas)
        return result
    }
}
