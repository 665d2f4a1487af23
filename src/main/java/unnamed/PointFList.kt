package unnamed

import android.graphics.PointF

/** The sampled points of a drawn curve, in drawing order. */
class PointFList(initialCapacity: Int) : ArrayList<PointF>(initialCapacity) {
    fun addPoint(x: Float, y: Float) {
        add(PointF(x, y))
    }
}
