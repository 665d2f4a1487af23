// Bridge between android Bitmaps and OpenCV Mats (org.bytedeco:opencv) for the stand-ins of native code that is not
// in the tree: the image routines' shadows (stubs/shadows), the GLES library's stand-in and the ML Kit face-detector
// stand-in hand their work on to OpenCV through it, and the face-finding stand-ins (ML Kit's face detector,
// MediaPipe's face landmarker) take their face boxes from its Haar cascade.
package unnamed

import android.graphics.Bitmap
import org.bytedeco.javacpp.Loader
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.MatVector
import org.bytedeco.opencv.opencv_core.Rect
import org.bytedeco.opencv.opencv_core.RectVector
import org.bytedeco.opencv.opencv_core.Size
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.min

object OpenCvBitmaps {

    /** The picture as an 8-bit Mat: one channel (alpha) for an ALPHA_8 bitmap, else four (B, G, R, A, unpremultiplied). */
    fun read(bitmap: Bitmap): Mat {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        if (bitmap.config == Bitmap.Config.ALPHA_8) {
            return fromBytes(ByteArray(pixels.size) { (pixels[it] ushr 24).toByte() }, bitmap.width, bitmap.height, 1)
        }
        val bytes = ByteArray(pixels.size * 4)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(pixels)
        return fromBytes(bytes, bitmap.width, bitmap.height, 4)
    }

    /** Writes a Mat of [read]'s form back into [bitmap] (same size); a one-channel Mat is taken as alpha. */
    fun write(mat: Mat, bitmap: Bitmap) {
        val bytes = toBytes(mat)
        val pixels = IntArray(mat.rows() * mat.cols())
        if (mat.channels() == 1) {
            for (i in pixels.indices) pixels[i] = (bytes[i].toInt() and 0xFF) shl 24
        } else {
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels)
        }
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows())
    }

    /** Colour picture as B, G, R (alpha dropped); an ALPHA_8 bitmap gives its alpha in all three. */
    fun bgr(bitmap: Bitmap): Mat = convert(read(bitmap), 3)

    fun gray(bitmap: Bitmap): Mat = convert(read(bitmap), 1)

    /**
     * The coverage of a mask, 0-255: its alpha where it has transparent pixels (strokes on a clear ground) or is
     * ALPHA_8, else its brightness (white strokes on an opaque black ground).
     */
    fun mask(bitmap: Bitmap): Mat {
        val mat = read(bitmap)
        if (mat.channels() == 1) return mat
        val alpha = Mat()
        opencv_core.extractChannel(mat, alpha, 3)
        if (opencv_core.countNonZero(alphaBelowOpaque(alpha)) > 0) return alpha
        val bgr = convert(mat, 3)
        val channels = MatVector()
        opencv_core.split(bgr, channels)
        val max = Mat()
        opencv_core.max(channels.get(0), channels.get(1), max)
        opencv_core.max(max, channels.get(2), max)
        return max
    }

    fun fromBytes(bytes: ByteArray, width: Int, height: Int, channels: Int): Mat {
        val mat = Mat(height, width, opencv_core.CV_8UC(channels))
        mat.data().put(bytes, 0, bytes.size)
        return mat
    }

    fun toBytes(mat: Mat): ByteArray {
        val m = if (mat.isContinuous) mat else mat.clone()
        val bytes = ByteArray(m.rows() * m.cols() * m.channels())
        m.data().get(bytes)
        return bytes
    }

    /** A file holding one of the Haar cascades that ship with OpenCV's native files for this machine. */
    fun haarCascade(name: String): File {
        val resource = "org/bytedeco/opencv/${Loader.getPlatform()}/share/opencv4/haarcascades/$name"
        val file = File(System.getProperty("java.io.tmpdir"), "opencv-haarcascades/$name")
        if (!file.exists()) {
            val input = OpenCvBitmaps::class.java.classLoader!!.getResourceAsStream(resource)
                ?: throw IllegalStateException("no $resource on the class path")
            file.parentFile!!.mkdirs()
            val part = File(file.parentFile, "$name.${System.nanoTime()}")
            input.use { i -> part.outputStream().use { i.copyTo(it) } }
            part.renameTo(file)
        }
        return file
    }

    /** The cascades loaded so far; a cascade is used under this lock. */
    val cascades = HashMap<String, CascadeClassifier>()

    fun cascade(name: String): CascadeClassifier =
        synchronized(cascades) { cascades.getOrPut(name) { CascadeClassifier(haarCascade(name).absolutePath) } }

    /** The frontal faces OpenCV's Haar cascade finds in [gray] (equalised in place), largest first. */
    fun faces(gray: Mat): List<Rect> = synchronized(cascades) {
        opencv_imgproc.equalizeHist(gray, gray)
        val found = RectVector()
        val minSide = max(24, min(gray.cols(), gray.rows()) / 10)
        cascade("haarcascade_frontalface_default.xml").detectMultiScale(gray, found, 1.1, 4, 0, Size(minSide, minSide), Size())
        (0 until found.size()).map { found.get(it) }.sortedByDescending { it.width() * it.height() }
    }

    private fun alphaBelowOpaque(alpha: Mat): Mat {
        val below = Mat()
        opencv_imgproc.threshold(alpha, below, 254.0, 255.0, opencv_imgproc.THRESH_BINARY_INV)
        return below
    }

    private fun convert(mat: Mat, channels: Int): Mat {
        if (mat.channels() == channels) return mat
        val code = when (mat.channels() to channels) {
            4 to 3 -> opencv_imgproc.COLOR_BGRA2BGR
            4 to 1 -> opencv_imgproc.COLOR_BGRA2GRAY
            1 to 3 -> opencv_imgproc.COLOR_GRAY2BGR
            else -> opencv_imgproc.COLOR_BGR2GRAY
        }
        val out = Mat()
        opencv_imgproc.cvtColor(mat, out, code)
        return out
    }
}
