/*
 * Wraps a Drawable as a DrawNode so it can be laid out and drawn like other nodes. The size given
 * at construction, which defaults to the drawable's intrinsic size, is applied both to the node
 * and to the drawable's bounds. drawContent then draws the drawable at the canvas origin and
 * ignores the paint.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

/**
 * 用[DrawNode]包装Drawable，使其可以参与布局
 * @param[width] 绘制宽
 * @param[height] 绘制高
 */
class DrawableDrawProxy(
    val drawable: Drawable,
    width: Int = drawable.intrinsicWidth,
    height: Int = drawable.intrinsicHeight
) : DrawNode() {

    /**
     * Bounds are pinned at (0,0) so drawing depends on the canvas translation, not on the
     * drawable's own offset.
     */
    init {
        setSize(width, height)
        drawable.setBounds(0, 0, width, height)
    }

    fun measure(width: Int, height: Int) = 0

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        drawable.draw(canvas)
    }

    fun resize(width: Int, height: Int, keepRatio: Boolean): ImageWrapper {
        return this
    }

    /**
     * Returns this same instance rather than a new one, so any change made through the copy also
     * affects the original.
     */
    override fun copy(): ImageWrapper = this

    /**
     * Prints the intrinsic size next to the node size, so it shows when a default size was
     * overridden.
     */
    override fun toString(): String {
        val iw = drawable.intrinsicWidth
        val ih = drawable.intrinsicHeight
        return "DrawableDrawProxy(drawable=$drawable ,iw = $iw, ih = $ih width = $width, height = $height)"
    }
}
