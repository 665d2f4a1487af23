package unnamed

import android.graphics.PointF

object MatrixUtils {

    /**
     * Writes into [out] the foot of the perpendicular from [point] to the line through [start] and
     * [end]. When the two ends coincide, [out] is [start].
     */
    fun mapPointOnBounds(start: PointF, end: PointF, point: PointF, out: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        val lengthSq = dx * dx + dy * dy
        if (lengthSq == 0f) {
            out.set(start)
            return
        }
        val t = ((point.x - start.x) * dx + (point.y - start.y) * dy) / lengthSq
        out.set(start.x + t * dx, start.y + t * dy)
    }
}
