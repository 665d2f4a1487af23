package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntSize

class DrawablePointerNode(
    drawable: Drawable?,
    duration: IntSize,
    renderer: ChartRenderer
) : ShadowDrawable(drawable, duration, renderer) {
    // Bottom-left corner of the frame.
    override val anchorCorner = 2

    /** What a click on the node does; set by the border's owner (the mirror icon flips the subject). */
    var onNodePointerCallback: (() -> Unit)? = null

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
            onNodePointerCallback?.invoke()
        }
    }
}
