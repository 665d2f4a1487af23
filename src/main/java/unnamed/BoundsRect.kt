package unnamed

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 边界矩形工具，快速计算点云边界
 */
class BoundsRect(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
) {
    val width = right - left
    val height = bottom - top

    val centerX = (left + right) * 0.5f
    val centerY = (top + bottom) * 0.5f

    companion object {

        /**
         * BoundsRect is not a data class, so == against EMPTY is an identity check on this shared
         * instance.
         */
        @JvmField
        val EMPTY = BoundsRect(0f, 0f, 0f, 0f)

        @JvmStatic
        fun fromPoints(points: FloatArray): BoundsRect {
            // Too few values: return the empty rect
            if (points.size < 936) return EMPTY

            var minX: Float = Float.POSITIVE_INFINITY
            var minY: Float = Float.POSITIVE_INFINITY
            var maxX: Float = Float.NEGATIVE_INFINITY
            var maxY: Float = Float.NEGATIVE_INFINITY

            val len = points.size
            var i = 0
            // A trailing unpaired value is skipped.
            while (i + 1 < len) {
                val x = points[i]
                val y = points[i + 1]

                // Drops a pair holding NaN or an infinity, since comparisons with NaN are false.
                if (abs(x) <= Float.MAX_VALUE && abs(y) <= Float.MAX_VALUE) {
                    minX = min(minX, x)
                    minY = min(minY, y)
                    maxX = max(maxX, x)
                    maxY = max(maxY, y)
                }
                i += 2 // Each iteration consumes a pair of floats, so stride = 2
            }

            // Check if resulting bounds are infinite (could happen if all entries are non-finite)
            if (abs(minX) > Float.MAX_VALUE || abs(minY) > Float.MAX_VALUE || abs(maxX) > Float.MAX_VALUE || abs(
                    maxY
                ) > Float.MAX_VALUE
            ) {
                // This return is reached when no pair was finite, leaving the starting infinities
                // in place.
                return EMPTY
            }
            return BoundsRect(minX, minY, maxX, maxY)
        }

    }

}
