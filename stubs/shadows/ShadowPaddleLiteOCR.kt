// Stand-in for Paddle-Lite's OCR native library: text lines found without a model, no text read.
package shadows

import android.content.Context
import android.graphics.Bitmap
import com.baidu.paddle.lite.OCRResult
import com.baidu.paddle.lite.PaddleLiteOCR
import org.bytedeco.javacpp.FloatPointer
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.MatVector
import org.bytedeco.opencv.opencv_core.Point2f
import org.bytedeco.opencv.opencv_core.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import unnamed.OpenCvBitmaps

/**
 * Stand-in for Paddle-Lite's OCR native library behind [PaddleLiteOCR] (`PaddleLiteOCR`, with
 * `paddle_light_api_shared`; neither is in the tree, nor are its models), registered for every Robolectric run in
 * robolectric.properties. No served package reads text on the JVM with data it ships (bytedeco's Tesseract brings no
 * language data), so the stand-in finds the text lines without a model, through OpenCV (org.bytedeco:opencv): the
 * morphological gradient of the grey picture, Otsu's threshold, a horizontal closing that joins the letters of a
 * line, and the outer contours that are large enough and mostly filled. Each line is an [OCRResult] as the wrapper's
 * callers read it: its rotated box as four corners (top-left, top-right, bottom-right, bottom-left; x, y pairs in the
 * picture's pixels). Nothing is recognised: the text stays null (no caller reads it) and the score 0.
 *
 * The wrapper's set-up loads the two native libraries (through `LibraryLinker`, outside the instrumented packages, so
 * the load is real and fails here) and copies the three model files and the keys out of the app's assets; none of
 * them is in the tree and this stand-in needs none, so [initialize] creates the instance through the wrapper's own
 * [PaddleLiteOCR.createHandle] with no model paths.
 */
@Implements(value = PaddleLiteOCR::class, isInAndroidSdk = false)
class ShadowPaddleLiteOCR {

    @RealObject
    private lateinit var real: PaddleLiteOCR

    @Implementation
    fun initialize(context: Context, enable: Boolean, threadNum: Int, power: String): Boolean =
        real.createHandle("", "", "", "", "", enable, threadNum, power)

    @Implementation
    fun nativeInit(
        detModelDir: String, classModelDir: String, recModelDir: String, labelDir: String, keysFile: String,
        threadNum: Int, powerMode: String, enable: Boolean,
    ): Long = HANDLE

    @Implementation
    fun nativeProcess(nativeInstance: Long, frame: Bitmap): Array<OCRResult>? {
        val gray = OpenCvBitmaps.gray(frame)
        val gradient = Mat()
        opencv_imgproc.morphologyEx(gray, gradient, opencv_imgproc.MORPH_GRADIENT,
            opencv_imgproc.getStructuringElement(opencv_imgproc.MORPH_ELLIPSE, Size(3, 3)))
        val edges = Mat()
        opencv_imgproc.threshold(gradient, edges, 0.0, 255.0, opencv_imgproc.THRESH_BINARY or opencv_imgproc.THRESH_OTSU)
        val lines = Mat()
        opencv_imgproc.morphologyEx(edges, lines, opencv_imgproc.MORPH_CLOSE,
            opencv_imgproc.getStructuringElement(opencv_imgproc.MORPH_RECT, Size(9, 1)))
        val contours = MatVector()
        opencv_imgproc.findContours(lines.clone(), contours, Mat(), opencv_imgproc.RETR_EXTERNAL, opencv_imgproc.CHAIN_APPROX_SIMPLE)
        val found = ArrayList<OCRResult>()
        for (i in 0 until contours.size()) {
            val contour = contours.get(i)
            val rect = opencv_imgproc.boundingRect(contour)
            if (rect.width() <= MIN_SIDE || rect.height() <= MIN_SIDE) continue
            val filled = opencv_core.countNonZero(Mat(lines, rect)).toDouble() / (rect.width() * rect.height())
            if (filled < MIN_FILL) continue
            found.add(OCRResult().apply { boundsArray = corners(opencv_imgproc.minAreaRect(contour)) })
        }
        // Top to bottom, as lines are read.
        return found.sortedBy { it.boundsArray[1] }.toTypedArray()
    }

    @Implementation
    fun nativeRelease(nativeInstance: Long): Boolean = nativeInstance == HANDLE

    /** The box's corners ordered top-left, top-right, bottom-right, bottom-left. */
    private fun corners(box: org.bytedeco.opencv.opencv_core.RotatedRect): FloatArray {
        val points = Point2f(4)
        box.points(points)
        val xy = FloatArray(8)
        FloatPointer(points).get(xy)
        val p = (0 until 4).map { xy[2 * it] to xy[2 * it + 1] }
        val ordered = listOf(
            p.minBy { it.first + it.second }, p.minBy { it.second - it.first },
            p.maxBy { it.first + it.second }, p.maxBy { it.second - it.first },
        )
        return ordered.flatMap { listOf(it.first, it.second) }.toFloatArray()
    }

    private companion object {
        /** The one instance's handle (the stand-in keeps no state per instance). */
        const val HANDLE = 1L

        /** A text line is wider and taller than this (pixels); the edge between two plain areas is thinner. */
        const val MIN_SIDE = 8

        /** The share of a line's box that its closed edges fill. */
        const val MIN_FILL = 0.45
    }
}
