// Stand-in for the native library `eraser` (Robolectric shadow, OpenCV).
package shadows

import android.graphics.Bitmap
import com.ralbenex.eraser.Eraser
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.Point
import org.bytedeco.opencv.opencv_core.Rect
import org.bytedeco.opencv.opencv_core.Scalar
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.OpenCvBitmaps
import kotlin.math.abs

/**
 * Stand-in for the native library `eraser` behind [Eraser] (not in the tree), registered for every Robolectric run in
 * robolectric.properties. Its callers pass a point: `magic(source, result, x, y, radius, merge)` (the cutout's point
 * erase) clears in `result` the area around (x, y), within the radius, whose colour in `source` joins the touched
 * one (OpenCV's flood fill, a tolerance of [MAGIC_TOLERANCE] a channel); `autoColor(input, output, x, y, threshold,
 * merge)` clears in `output` every pixel whose colour is within the threshold of the touched one. Matting needs a
 * model that no served package has: it gives no result (null). `smoothEdge`, which nothing calls, is not stood in.
 */
@Implements(value = Eraser::class, isInAndroidSdk = false)
class ShadowEraser {
    companion object {
        const val MAGIC_TOLERANCE = 24.0

        @JvmStatic @Implementation
        fun magic(sourceBitmap: Bitmap, resultMaskBitmap: Bitmap, x: Int, y: Int, radius: Int, merge: Boolean): Boolean {
            if (x !in 0 until sourceBitmap.width || y !in 0 until sourceBitmap.height || radius <= 0) return false
            val colour = OpenCvBitmaps.bgr(sourceBitmap)
            val filled = Mat.zeros(sourceBitmap.height + 2, sourceBitmap.width + 2, opencv_core.CV_8UC1).asMat()
            val d = Scalar(MAGIC_TOLERANCE, MAGIC_TOLERANCE, MAGIC_TOLERANCE, 0.0)
            opencv_imgproc.floodFill(colour, filled, Point(x, y), Scalar(255.0), Rect(), d, d,
                4 or opencv_imgproc.FLOODFILL_MASK_ONLY or (255 shl 8))
            val area = filled.apply(Rect(1, 1, sourceBitmap.width, sourceBitmap.height))
            val circle = Mat.zeros(sourceBitmap.height, sourceBitmap.width, opencv_core.CV_8UC1).asMat()
            opencv_imgproc.circle(circle, Point(x, y), radius, Scalar(255.0), -1, opencv_imgproc.LINE_8, 0)
            val cleared = Mat()
            opencv_core.bitwise_and(area, circle, cleared)
            return clear(resultMaskBitmap, cleared)
        }

        @JvmStatic @Implementation
        fun autoColor(input: Bitmap, output: Bitmap, x: Int, y: Int, threshold: Int, merge: Boolean): Boolean {
            if (x !in 0 until input.width || y !in 0 until input.height) return false
            val colour = OpenCvBitmaps.toBytes(OpenCvBitmaps.bgr(input))
            val at = (y * input.width + x) * 3
            val near = ByteArray(input.width * input.height) { i ->
                val close = (0 until 3).all { c -> abs((colour[i * 3 + c].toInt() and 0xFF) - (colour[at + c].toInt() and 0xFF)) <= threshold }
                if (close) -1 else 0
            }
            return clear(output, OpenCvBitmaps.fromBytes(near, input.width, input.height, 1))
        }

        @JvmStatic @Implementation
        fun matting(srcBitmap: Bitmap, modeBitmap: Bitmap, corporalBitmap: Bitmap, type: Int): Bitmap? = null

        /** Makes [bitmap] transparent where [area] is set. */
        private fun clear(bitmap: Bitmap, area: Mat): Boolean {
            val set = OpenCvBitmaps.toBytes(area)
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            for (i in pixels.indices) if (set[i].toInt() != 0) pixels[i] = 0
            bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return true
        }
    }
}
