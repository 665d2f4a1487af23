// Stand-in for the native library `imagehelper` (Robolectric shadow, OpenCV).
package shadows

import android.graphics.Bitmap
import com.ralbenex.imagehelper.ImageHelperKit
import org.bytedeco.javacpp.FloatPointer
import org.bytedeco.javacpp.IntPointer
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.MatVector
import org.bytedeco.opencv.opencv_core.Size
import org.bytedeco.opencv.opencv_imgproc.Vec4iVector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.OpenCvBitmaps
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Stand-in for the native library `imagehelper` behind [ImageHelperKit] (not in the tree), registered for every
 * Robolectric run in robolectric.properties; the wrapper's own checks run as written. The routines hand on to OpenCV
 * (org.bytedeco:opencv) and work on the caller's bitmaps: dilate, erode and median blur; the non-transparent bounds;
 * the erase mask's pixel count, connected areas and first area's centre; the colour types and outlines (contours
 * with their centre and rotated box) of a segmentation map; Canny with probabilistic Hough lines; polygon
 * approximation; line matching (the caller's polyline is moved onto the Hough line it runs along); the straightening
 * angle (Hough lines' tilt from level); the hair masks' smoothing (open, close and a feathered edge). The image block
 * split is a plain tiling. Body thinning needs a body model that no served package has: it reports failure
 * (false), and so does the erase-mask optimisation, which nothing calls.
 */
@Implements(value = ImageHelperKit::class, isInAndroidSdk = false)
class ShadowImageHelperKit {

    @Implementation
    fun nativeDilate(bitmap: Bitmap, kernelSize: Int): Boolean {
        val mat = OpenCvBitmaps.read(bitmap)
        opencv_imgproc.dilate(mat, mat, kernel(kernelSize))
        OpenCvBitmaps.write(mat, bitmap)
        return true
    }

    @Implementation
    fun nativeErode(bitmap: Bitmap, outBitmap: Bitmap, kernelSize: Int): Boolean {
        val mat = OpenCvBitmaps.read(bitmap)
        opencv_imgproc.erode(mat, mat, kernel(kernelSize))
        OpenCvBitmaps.write(mat, outBitmap)
        return true
    }

    @Implementation
    fun nativeMedianBlur(bitmap: Bitmap, outBitmap: Bitmap, kernelSize: Int): Boolean {
        val mat = OpenCvBitmaps.read(bitmap)
        val out = Mat()
        opencv_imgproc.medianBlur(mat, out, kernelSize)
        OpenCvBitmaps.write(out, outBitmap)
        return true
    }

    /** Left, top, right, bottom (right and bottom exclusive) of the pixels whose alpha is above the threshold. */
    @Implementation
    fun nativeDetectNonTransparentAreas(src: Bitmap, alphaThreshold: Int): IntArray? {
        val mat = OpenCvBitmaps.read(src)
        val alpha = if (mat.channels() == 1) mat else Mat().also { opencv_core.extractChannel(mat, it, 3) }
        val above = Mat()
        opencv_imgproc.threshold(alpha, above, alphaThreshold.toDouble(), 255.0, opencv_imgproc.THRESH_BINARY)
        if (opencv_core.countNonZero(above) == 0) return null
        val r = opencv_imgproc.boundingRect(above)
        return intArrayOf(r.x(), r.y(), r.x() + r.width(), r.y() + r.height())
    }

    /** Fills [0] covered pixel count, [1] connected areas, [2] and [3] the first area's centre; -1 stays where none. */
    @Implementation
    fun nativeInitEraseMask(src: Bitmap, outBounds: IntArray) {
        val mask = binary(OpenCvBitmaps.mask(src))
        val count = opencv_core.countNonZero(mask)
        outBounds[0] = count
        if (count == 0) {
            outBounds[1] = 0
            return
        }
        val labels = Mat()
        val stats = Mat()
        val centroids = Mat()
        val n = opencv_imgproc.connectedComponentsWithStats(mask, labels, stats, centroids)
        outBounds[1] = n - 1
        val centre = DoubleArray(n * 2)
        org.bytedeco.javacpp.DoublePointer(centroids.data()).get(centre)
        outBounds[2] = centre[2].roundToInt()
        outBounds[3] = centre[3].roundToInt()
    }

    /** Pairs of (pixel count, colour) for each colour of a segmentation map, most frequent first. */
    @Implementation
    fun nativeGetDetectionTypes(bitmap: Bitmap): IntArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val counts = HashMap<Int, Int>()
        for (p in pixels) counts[p] = (counts[p] ?: 0) + 1
        return counts.entries.sortedByDescending { it.value }.flatMap { listOf(it.value, it.key) }.toIntArray()
    }

    /**
     * One array a colour, as DetectionOutline.parse reads it: type, outline count, centre x and y, the rotated box
     * (angle, centre x and y, width and height, in tenths), then each outline as its point count and points.
     */
    @Implementation
    fun nativeGetDetectionOutlineAndCenterPoint(bitmap: Bitmap, types: IntArray): Array<IntArray> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return Array(types.size) { t ->
            val type = types[t]
            val bytes = ByteArray(pixels.size) { if (pixels[it] == type) -1 else 0 }
            val mask = OpenCvBitmaps.fromBytes(bytes, bitmap.width, bitmap.height, 1)
            val contours = MatVector()
            opencv_imgproc.findContours(mask, contours, Mat(), opencv_imgproc.RETR_EXTERNAL, opencv_imgproc.CHAIN_APPROX_SIMPLE)
            if (contours.size() == 0L) return@Array intArrayOf(type, 0)
            val points = ArrayList<IntArray>()
            for (i in 0 until contours.size()) {
                val c = contours.get(i)
                val xy = IntArray(c.rows() * 2)
                IntPointer(c.data()).get(xy)
                points.add(xy)
            }
            val joined = points.flatMap { it.toList() }.toIntArray()
            val all = Mat(joined.size / 2, 1, opencv_core.CV_32SC2)
            IntPointer(all.data()).put(joined, 0, joined.size)
            val box = opencv_imgproc.minAreaRect(all)
            val m = opencv_imgproc.moments(mask, true)
            val cx = if (m.m00() > 0) (m.m10() / m.m00()).roundToInt() else box.center().x().roundToInt()
            val cy = if (m.m00() > 0) (m.m01() / m.m00()).roundToInt() else box.center().y().roundToInt()
            val head = intArrayOf(
                type, points.size, cx, cy, (box.angle() * 10).roundToInt(),
                (box.center().x() * 10).roundToInt(), (box.center().y() * 10).roundToInt(),
                (box.size().width() * 10).roundToInt(), (box.size().height() * 10).roundToInt(),
            )
            head + points.flatMap { listOf(it.size / 2) + it.toList() }
        }
    }

    /** Segments (x1, y1, x2, y2, …) from a Gaussian blur, Canny and the probabilistic Hough transform. */
    @Implementation
    fun nativeDetectionLine(
        bitmap: Bitmap, gaussKernelSize: Int, cannyLow: Int, cannyHigh: Int,
        probHoughLineThreshold: Int, probHoughLineMinLength: Float, probHoughLineMaxGap: Float,
    ): IntArray? {
        val gray = OpenCvBitmaps.gray(bitmap)
        if (gaussKernelSize > 1) {
            val k = gaussKernelSize or 1
            opencv_imgproc.GaussianBlur(gray, gray, Size(k, k), 0.0)
        }
        return houghSegments(gray, cannyLow.toDouble(), cannyHigh.toDouble(), probHoughLineThreshold,
            probHoughLineMinLength.toDouble(), probHoughLineMaxGap.toDouble())
    }

    /** Douglas-Peucker approximation of the (x, y) pairs. */
    @Implementation
    fun nativeApproxPolyDP(poly: FloatArray, epsilon: Float, closed: Boolean): FloatArray {
        val curve = Mat(poly.size / 2, 1, opencv_core.CV_32FC2)
        FloatPointer(curve.data()).put(poly, 0, poly.size)
        val approx = Mat()
        opencv_imgproc.approxPolyDP(curve, approx, epsilon.toDouble(), closed)
        val out = FloatArray(approx.rows() * 2)
        FloatPointer(approx.data()).get(out)
        return out
    }

    /**
     * Moves the polyline [line] (x, y pairs, changed in place) onto the image's lines: each of its segments takes the
     * longest Hough segment within [angleThreshold] radians of it whose middle lies within [nonTransparentRatio]
     * pixels (the caller's largest shift) of the polyline's segment, and each point goes to the mean of its segments'
     * projections; [edgeRatio] (the caller's search radius) is the Hough segments' largest gap. True when a segment
     * matched.
     */
    @Implementation
    fun nativeLineMatching(bitmap: Bitmap, line: IntArray, angleThreshold: Float, edgeRatio: Float, nonTransparentRatio: Float): Boolean {
        val gray = OpenCvBitmaps.gray(bitmap)
        opencv_imgproc.GaussianBlur(gray, gray, Size(5, 5), 0.0)
        val found = houghSegments(gray, 50.0, 150.0, 30, 30.0, edgeRatio.toDouble()) ?: return false
        val n = line.size / 2
        val sumX = DoubleArray(n)
        val sumY = DoubleArray(n)
        val hits = IntArray(n)
        var matched = false
        for (s in 0 until n - 1) {
            val ax = line[s * 2].toDouble(); val ay = line[s * 2 + 1].toDouble()
            val bx = line[s * 2 + 2].toDouble(); val by = line[s * 2 + 3].toDouble()
            val angle = atan2(by - ay, bx - ax)
            var best = -1
            var bestLength = 0.0
            for (i in 0 until found.size / 4) {
                val x1 = found[i * 4].toDouble(); val y1 = found[i * 4 + 1].toDouble()
                val x2 = found[i * 4 + 2].toDouble(); val y2 = found[i * 4 + 3].toDouble()
                var d = abs(atan2(y2 - y1, x2 - x1) - angle) % PI
                d = min(d, PI - d)
                val length = hypot(x2 - x1, y2 - y1)
                if (d <= angleThreshold && distance((x1 + x2) / 2, (y1 + y2) / 2, ax, ay, bx, by) <= nonTransparentRatio && length > bestLength) {
                    best = i
                    bestLength = length
                }
            }
            if (best < 0) continue
            matched = true
            val x1 = found[best * 4].toDouble(); val y1 = found[best * 4 + 1].toDouble()
            val dx = (found[best * 4 + 2] - x1) / bestLength; val dy = (found[best * 4 + 3] - y1) / bestLength
            for (p in intArrayOf(s, s + 1)) {
                val t = (line[p * 2] - x1) * dx + (line[p * 2 + 1] - y1) * dy
                sumX[p] += x1 + t * dx
                sumY[p] += y1 + t * dy
                hits[p]++
            }
        }
        for (p in 0 until n) if (hits[p] > 0) {
            line[p * 2] = (sumX[p] / hits[p]).roundToInt()
            line[p * 2 + 1] = (sumY[p] / hits[p]).roundToInt()
        }
        return matched
    }

    /** Degrees to turn the picture so that its near-level and near-upright lines stand straight; 0 with none. */
    @Implementation
    fun nativeAutoAngle(bitmap: Bitmap): Float {
        val gray = OpenCvBitmaps.gray(bitmap)
        opencv_imgproc.GaussianBlur(gray, gray, Size(5, 5), 0.0)
        val minLength = min(bitmap.width, bitmap.height) / 4.0
        val found = houghSegments(gray, 50.0, 150.0, 50, minLength, 5.0) ?: return 0f
        val tilts = ArrayList<Double>()
        for (i in 0 until found.size / 4) {
            val a = Math.toDegrees(atan2((found[i * 4 + 3] - found[i * 4 + 1]).toDouble(), (found[i * 4 + 2] - found[i * 4]).toDouble()))
            // Tilt from the nearest of level and upright, in -45..45.
            val tilt = ((a % 90) + 135) % 90 - 45
            if (abs(tilt) <= 30) tilts.add(tilt)
        }
        if (tilts.isEmpty()) return 0f
        tilts.sort()
        return -tilts[tilts.size / 2].toFloat()
    }

    /** The hair mask (its alpha, or its brightness when opaque) opened, closed and feathered over [edgeRadius]. */
    @Implementation
    fun nativeOptimizeAiHairMask(mask: Bitmap, edgeRadius: Int): Boolean {
        val mat = OpenCvBitmaps.read(mask)
        val alphaMode = OpenCvBitmaps.mask(mask)
        val k = kernel(max(3, edgeRadius / 4) or 1)
        opencv_imgproc.morphologyEx(alphaMode, alphaMode, opencv_imgproc.MORPH_OPEN, k)
        opencv_imgproc.morphologyEx(alphaMode, alphaMode, opencv_imgproc.MORPH_CLOSE, k)
        val blur = max(3, edgeRadius) or 1
        opencv_imgproc.GaussianBlur(alphaMode, alphaMode, Size(blur, blur), 0.0)
        val channels = MatVector()
        opencv_core.split(mat, channels)
        val opaque = opencv_core.countNonZero(lessThanOpaque(channels.get(3))) == 0
        // An opaque mask keeps its coverage in its colour, a clear one in its alpha.
        val out = if (opaque) MatVector(alphaMode, alphaMode, alphaMode, channels.get(3)) else MatVector(channels.get(0), channels.get(1), channels.get(2), alphaMode)
        opencv_core.merge(out, mat)
        OpenCvBitmaps.write(mat, mask)
        return true
    }

    @Implementation
    fun nativeOptimizeHairMask(mask: Bitmap): Boolean = nativeOptimizeAiHairMask(mask, 20)

    @Implementation
    fun nativeOptimizeEraseMask(mask: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Boolean = false

    /**
     * The whole picture when its short side is within [maxBlockSize], else a grid of blocks of at most that side
     * (at least [minBlockSize]), each grown by [overlapRatio] and at most [maxBlockCount]: left, top, right, bottom.
     */
    @Implementation
    fun nativeSplitImageBlocks(bitmap: Bitmap, minBlockSize: Int, maxBlockSize: Int, maxBlockCount: Int, overlapRatio: Float): IntArray {
        val w = bitmap.width
        val h = bitmap.height
        if (min(w, h) <= maxBlockSize) return intArrayOf(0, 0, w, h)
        var side = maxBlockSize
        var cols = ceil(w.toDouble() / side).toInt()
        var rows = ceil(h.toDouble() / side).toInt()
        while (cols * rows > maxBlockCount && side < max(w, h)) {
            side = min(max(w, h), side * 2)
            cols = ceil(w.toDouble() / side).toInt()
            rows = ceil(h.toDouble() / side).toInt()
        }
        side = max(side, minBlockSize)
        val out = ArrayList<Int>()
        val stepX = w.toDouble() / cols
        val stepY = h.toDouble() / rows
        for (r in 0 until rows) for (c in 0 until cols) {
            val growX = stepX * overlapRatio / 2
            val growY = stepY * overlapRatio / 2
            out += listOf(
                max(0, (c * stepX - growX).toInt()), max(0, (r * stepY - growY).toInt()),
                min(w, ((c + 1) * stepX + growX).roundToInt()), min(h, ((r + 1) * stepY + growY).roundToInt()),
            )
        }
        return out.take(maxBlockCount * 4).toIntArray()
    }

    @Implementation
    fun thinBody(
        bitmap: Bitmap, outBitmap: Bitmap, mask: Bitmap, bodyBlur: Float, shadowBlur: Float, shadowTransparencyMax: Float,
        shadowTransform: Float, shadowOffsetRatio: Float, shadowBaseHarden: Float, shadowSoftRatio: Float,
    ): Boolean = false

    private fun kernel(size: Int): Mat = opencv_imgproc.getStructuringElement(opencv_imgproc.MORPH_RECT, Size(size, size))

    private fun binary(mask: Mat): Mat = Mat().also { opencv_imgproc.threshold(mask, it, 0.0, 255.0, opencv_imgproc.THRESH_BINARY) }

    private fun lessThanOpaque(alpha: Mat): Mat =
        Mat().also { opencv_imgproc.threshold(alpha, it, 254.0, 255.0, opencv_imgproc.THRESH_BINARY_INV) }

    private fun houghSegments(gray: Mat, low: Double, high: Double, threshold: Int, minLength: Double, maxGap: Double): IntArray? {
        val edges = Mat()
        opencv_imgproc.Canny(gray, edges, low, high)
        val lines = Vec4iVector()
        opencv_imgproc.HoughLinesP(edges, lines, 1.0, PI / 180, threshold, minLength, maxGap)
        if (lines.size() == 0L) return null
        return IntArray(lines.size().toInt() * 4) { lines.get((it / 4).toLong()).get((it % 4).toLong()) }
    }

    private fun distance(px: Double, py: Double, ax: Double, ay: Double, bx: Double, by: Double): Double {
        val length = hypot(bx - ax, by - ay)
        if (length == 0.0) return hypot(px - ax, py - ay)
        return abs((bx - ax) * (ay - py) - (ax - px) * (by - ay)) / length
    }
}
