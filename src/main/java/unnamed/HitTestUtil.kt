package unnamed

import android.graphics.RectF

/** Hit tests of touch points against the image a draw view shows. */
object HitTestUtil {

    /**
     * True when the view point (x, y) lies on the view's current image, as drawn through its draw
     * matrix; false when the view shows no image.
     */
    @JvmStatic
    fun contains(view: OrgDrawProxyView, x: Float, y: Float): Boolean {
        val drawable = view.getCurrentDrawable() ?: return false
        val bounds = RectF(0f, 0f, drawable.width.toFloat(), drawable.height.toFloat())
        view.getDrawMatrix().mapRect(bounds)
        return bounds.contains(x, y)
    }
}
