package unnamed

import android.graphics.PointF

/** Hit tests on a quadrilateral given by its four corners. */
object QuadGeometry {
    /**
     * True when [point] lies inside or on the edge of the convex quad [topLeft], [topRight],
     * [bottomRight], [bottomLeft] (walked in that order), whatever the quad's orientation.
     */
    fun contains(topLeft: PointF, topRight: PointF, bottomLeft: PointF, bottomRight: PointF, point: PointF): Boolean {
        val corners = arrayOf(topLeft, topRight, bottomRight, bottomLeft)
        var sign = 0
        for (i in corners.indices) {
            val a = corners[i]
            val b = corners[(i + 1) % corners.size]
            val cross = (b.x - a.x) * (point.y - a.y) - (b.y - a.y) * (point.x - a.x)
            if (cross == 0f) continue
            val s = if (cross > 0f) 1 else -1
            // A point inside is on the same side of every edge.
            if (sign == 0) sign = s else if (s != sign) return false
        }
        return true
    }
}
