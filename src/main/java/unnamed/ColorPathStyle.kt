package unnamed

import android.graphics.Path

/**
 * Represents a path style with a color
 */
class ColorPathStyle(
    override val color: Int, path: Path, strokeWidth: Float, num: Int, style: Int = 0
) : PathSize(path, strokeWidth, num, style), ColorPath {

    /**
     * Lists the color first, then the fields inherited from PathSize.
     */
    override fun toString(): String =
        "ColorPathSize(color=$color, path=$path, strokeWidth=$strokeWidth, num=$num, style=$style)"
}
