/*
 * Fetches a cropped thumbnail for Coil. cropToSubject reads the bitmap from bitmapProvider and
 * takes the integer bounding box of the detector's path. It pads the shorter side toward a square
 * without leaving the image, clips the box to the image, then scales the crop so its longer side
 * is at most maxSize pixels. fetch wraps that bitmap as an in-memory image result. Because fetch
 * applies !! to cropToSubject, every null return there (missing or recycled source, empty
 * detector, empty bounds) surfaces as a NullPointerException from fetch.
 */
package unnamed

import coil3.request.Options
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.fetch.FetchResult
import coil3.decode.DataSource
import coil3.asImage
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.ralbenex.commont.detection.DetectionOutline
import unnamed.Logger3.logMessage

internal class CroppedBitmapFetcher(
    private val detector: DetectionOutline,
    private val request: Options,
    private val bitmapProvider: () -> Bitmap?,
) : Fetcher {

    companion object {
        private const val maxSize = 150
    }

    override suspend fun fetch(): FetchResult {
        val bitmap = cropToSubject()!!
        val drawable = bitmap.asImage()
        return ImageFetchResult(drawable, false, DataSource.MEMORY)
    }

    /**
     * 按检测区域的边界裁剪源图，并把较短边向两侧扩展以接近正方形，
     * 结果的最长边不超过 maxSize
     */
    @SuppressLint("CheckResult")
    private fun cropToSubject(): Bitmap? {
        val src = bitmapProvider()

        if (src == null || src.isRecycled) {
            logMessage("src is null or recycled")
            return null
        }

        if (detector.isEmpty()) {
            logMessage("data is empty")
            return null
        }

        val bounds = Rect()
        run {
            val rect = RectF()
            detector.path.computeBounds(rect, true)
            //缩放-冗余宽高
            rect.roundOut(bounds)

            // Pads the shorter side by the same amount on both ends, limited by the nearer image
            // edge. Example: a 100×40 box with top 30 and bottom 70 in a 200-pixel-tall image
            // gives centerY 50, minVertical 0, maxVertical 100 and space min(30, 30) = 30, so the
            // box grows to 0..100, a 100×100 square. Near an edge the result stays non-square.
            if (bounds.width() > bounds.height()) {
                val vertical = bounds.centerY()
                val minVertical = (vertical - bounds.width() / 2).coerceAtLeast(0)
                val maxVertical = (vertical + bounds.width() / 2).coerceAtMost(src.height)
                val space = (bounds.top - minVertical).coerceAtMost(maxVertical - bounds.bottom)
                bounds.inset(0, -space.coerceAtLeast(0))
            } else {
                val horizontal = bounds.centerX()
                val minHorizontal = (horizontal - bounds.height() / 2).coerceAtLeast(0)
                val maxHorizontal = (horizontal + bounds.height() / 2).coerceAtMost(src.width)
                val space = (bounds.left - minHorizontal).coerceAtMost(maxHorizontal - bounds.right)
                bounds.inset(-space.coerceAtLeast(0), 0)
            }

            bounds.intersect(0, 0, src.width, src.height)
        }

        if (bounds.isEmpty) {
            logMessage("bounds is empty")
            return null
        }

        val newW = bounds.width()
        val newH = bounds.height()

        // 限制
        val size = if (newW > maxSize || newH > maxSize) {
            // Example: a 300×200 crop gives 150/300 = 0.5, so the output is 150×100; a crop of at
            // most 150 on both sides keeps scale 1.
            maxSize.toFloat() / newW.coerceAtLeast(newH).toFloat()
        } else 1f

        val matrix = Matrix()
        matrix.postScale(size, size)

        val dst = Bitmap.createBitmap(
            src,
            bounds.left,//起始X坐标
            bounds.top,//起始Y坐标
            bounds.width(),//要采集像素的宽度
            bounds.height(),//要采集像素的高度
            matrix,//缩放矩阵
            true
        )

        return dst
    }
}
