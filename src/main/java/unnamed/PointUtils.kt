package unnamed

import android.graphics.PointF

/** Point arrays as the makeup code passes them: x, y pairs laid out one after another. */
object PointUtils {

    /** Normalized 0..1 pairs to pixel positions on a width × height image. */
    @JvmStatic
    fun remap(points: FloatArray, width: Int, height: Int): FloatArray =
        FloatArray(points.size) { i -> points[i] * if (i % 2 == 0) width else height }

    /** Pairs scaled into 0..1 by their bounding box; a flat side maps to 0. */
    @JvmStatic
    fun normalize(points: FloatArray): FloatArray {
        if (points.size < 2) return points.copyOf()
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        for (i in 0 until points.size - 1 step 2) {
            minX = minOf(minX, points[i]); maxX = maxOf(maxX, points[i])
            minY = minOf(minY, points[i + 1]); maxY = maxOf(maxY, points[i + 1])
        }
        val w = maxX - minX
        val h = maxY - minY
        return FloatArray(points.size) { i ->
            if (i % 2 == 0) (if (w > 0f) (points[i] - minX) / w else 0f)
            else (if (h > 0f) (points[i] - minY) / h else 0f)
        }
    }

    /** The pairs as one new array, so the caller's array is not shared. */
    @JvmStatic
    fun flatten(points: FloatArray): FloatArray = points.copyOf()

    /** x, y of each point one after another. */
    @JvmStatic
    fun toFloatArray(points: List<PointF>): FloatArray {
        val out = FloatArray(points.size * 2)
        points.forEachIndexed { i, p ->
            out[2 * i] = p.x
            out[2 * i + 1] = p.y
        }
        return out
    }
}
