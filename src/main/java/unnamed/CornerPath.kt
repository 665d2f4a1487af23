package unnamed

import android.graphics.Path
import androidx.compose.ui.geometry.Offset

/**
 * A stroke path that keeps its outermost points while it is drawn: the leftmost, topmost,
 * rightmost and bottommost of the points it passes through (Unspecified while empty). The
 * replacement tool hangs its shape's corner handles on them.
 */
open class CornerPath : Path() {
    private var left = Offset.Unspecified
    private var top = Offset.Unspecified
    private var right = Offset.Unspecified
    private var bottom = Offset.Unspecified

    fun leftPoint(): Offset = left

    fun topPoint(): Offset = top

    fun rightPoint(): Offset = right

    fun bottomPoint(): Offset = bottom

    private fun include(x: Float, y: Float) {
        if (left == Offset.Unspecified || x < left.x) left = Offset(x, y)
        if (top == Offset.Unspecified || y < top.y) top = Offset(x, y)
        if (right == Offset.Unspecified || x > right.x) right = Offset(x, y)
        if (bottom == Offset.Unspecified || y > bottom.y) bottom = Offset(x, y)
    }

    override fun reset() {
        super.reset()
        left = Offset.Unspecified
        top = Offset.Unspecified
        right = Offset.Unspecified
        bottom = Offset.Unspecified
    }

    override fun moveTo(x: Float, y: Float) {
        super.moveTo(x, y)
        include(x, y)
    }

    override fun lineTo(x: Float, y: Float) {
        super.lineTo(x, y)
        include(x, y)
    }

    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        super.quadTo(x1, y1, x2, y2)
        include(x2, y2)
    }
}
