package unnamed

import androidx.compose.ui.geometry.Offset

/**
 * A convex shape on the canvas given by its [type] corner points in view coordinates, in order
 * around the shape.
 */
interface TransformElement {
    /** How many corner points the shape has. */
    val type: Int

    fun getPoint(i: Int): Offset

    /**
     * Whether this shape and [other] overlap: no edge of either shape separates their corner
     * points (the separating-axis test for convex shapes).
     */
    fun accept(other: TransformElement): Boolean {
        return !hasSeparatingEdge(this, other) && !hasSeparatingEdge(other, this)
    }

    private fun hasSeparatingEdge(a: TransformElement, b: TransformElement): Boolean {
        for (i in 0 until a.type) {
            val p = a.getPoint(i)
            val q = a.getPoint((i + 1) % a.type)
            // The edge's normal is the axis both shapes are projected on.
            val nx = q.y - p.y
            val ny = p.x - q.x
            var minA = Float.MAX_VALUE
            var maxA = -Float.MAX_VALUE
            for (j in 0 until a.type) {
                val v = a.getPoint(j)
                val d = v.x * nx + v.y * ny
                minA = minOf(minA, d)
                maxA = maxOf(maxA, d)
            }
            var minB = Float.MAX_VALUE
            var maxB = -Float.MAX_VALUE
            for (j in 0 until b.type) {
                val v = b.getPoint(j)
                val d = v.x * nx + v.y * ny
                minB = minOf(minB, d)
                maxB = maxOf(maxB, d)
            }
            if (maxA < minB || maxB < minA) return true
        }
        return false
    }
}
