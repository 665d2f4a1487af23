/*
 * Glide bitmap transformation that scales the input to the requested size and flips it
 * horizontally onto a pooled bitmap. Its disk-cache key is a fixed id, so every instance shares
 * cache entries.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 *镜像变化
 */
class MirrorTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        val bitmap = pool.get(outWidth, outHeight, toTransform.config)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val matrix = Matrix()
        // Each axis is scaled on its own, so the aspect ratio changes when the output shape
        // differs from the input.
        val scaleX = outWidth.toFloat() / toTransform.width
        val scaleY = outHeight.toFloat() / toTransform.height
        matrix.postScale(scaleX, scaleY)//缩放
        // This flips around the output's vertical centre after scaling, so x maps to outWidth
        // minus x; with width 100, x=10 becomes 90.
        matrix.postScale(-1f, 1f, outWidth.toFloat() / 2, outHeight.toFloat() / 2)//水平反转
        canvas.drawBitmap(toTransform, matrix, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
    }

    companion object {
        private const val transformId = "com.ralbenex.stickers.poisson.MirrorTransformation"
        private val idBytes = transformId.toByteArray(Key.CHARSET)
    }
}
