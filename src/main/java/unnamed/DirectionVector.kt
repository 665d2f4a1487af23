package unnamed

import android.graphics.PointF

/**
 * The direction from [from] to [to], taken when built.
 */
class DirectionVector(from: PointF, to: PointF) {
    private val dx = to.x - from.x
    private val dy = to.y - from.y

    /** True when the vector (x, y) points the same way, i.e. at an acute angle to this one. */
    fun isSameDirection(x: Float, y: Float): Boolean = dx * x + dy * y > 0f
}
