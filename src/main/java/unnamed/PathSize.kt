package unnamed

import android.graphics.Path
import android.graphics.RectF

open class PathSize(val path: Path, val strokeWidth: Float, val num: Int, val style: Int = 0) {
    /**
     * Writes the result into the caller's bounds instead of returning one.
     */
    fun computeBounds(bounds: RectF, includeStroke: Boolean = true) {
        this.path.computeBounds(bounds, includeStroke)
        // Grow the bounds by the stroke width on every side, except for style 1
        if (includeStroke && style != 1) {
            // A negative inset expands the rect: strokeWidth 4 turns 100 wide into 108.
            bounds.inset(-strokeWidth, -strokeWidth)
        }
    }

    override fun toString(): String =
        "PathSize(path=$path, strokeWidth=$strokeWidth, num=$num, style=$style)"
}
