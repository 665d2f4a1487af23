package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.ui.input.pointer.PointerInputChange

class DrawablePointerNode(
    drawable: Drawable,
    duration: Long,
    renderer: ChartRenderer
) : ShadowDrawable(drawable, duration, renderer) {
    override val nodeType = 2

    /**
     * Press and move are ignored, so a click depends only on where the pointer is released.
     */
    override fun onPress(change: PointerInputChange) {
    }

    override fun onMove(change: PointerInputChange) {
    }

    override fun onRelease(change: PointerInputChange) {
        LogUtils2.e(change)
        // Fires only if the release point still hits the node.
        if (hitTest(change.position)) {
            LogUtils2.e("------------>")
            onNodePointerCallback.onClick()
        }
    }
}
