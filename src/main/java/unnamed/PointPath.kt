/*
 * Keeps a flat x,y point array alongside the Path drawn through it, so callers can walk the
 * original points through forEachPoint rather than reading the path.
 */
package unnamed

import android.graphics.Path

class PointPath(
    // 点记录，按 x、y 交替排列
    val points: FloatArray,

    path: Path,
    strokeWidth:Float,
    num: Int,
    style:Int = 0
) : PathSize(path, strokeWidth, num, style), PointIterable {
    companion object Factory {
        /**
         * Joins the points in order into a closed polygon: moveTo for the first pair, lineTo for
         * each later pair; an empty array yields an empty path.
         */
        fun fromPoints(points: FloatArray): PointPath {
            val path = Path()
            for (i in points.indices step 2) {
                val x = points[i]
                val y = points[i + 1]
                if (i == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
            path.close()
            return PointPath(points, path, 0f, 100, 1)
        }
    }

    override fun forEachPoint(function: (Float, Float, Boolean, Boolean) -> Unit) {
        for (i in points.indices step 2) {
            val x = points[i]
            val y = points[i + 1]
            // With a single pair, that point is reported as both first and last.
            val isFirst = i == 0
            val isLast = i == points.size - 2
            function(x, y, isFirst, isLast)
        }
    }
}
