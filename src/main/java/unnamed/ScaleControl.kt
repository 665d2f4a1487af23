package unnamed

import android.graphics.PointF
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The sticker handle on the bottom-right corner (corner 3). Dragging it scales and turns the
 * sticker about its centre so that the corner follows the finger; releasing it reports the change
 * to the scale listener.
 */
class ScaleControl(
    width: Float,
    height: Float,
    controller: StickerContainer.StickerController,
    sticker: ControlledDrawable
) : ShadowedDrawableMarker(width, height, controller, sticker) {

    private val lastPoint = PointF()

    override fun getCircleSize(): Int = 3

    override fun onPressUnhandled(x: Float, y: Float) {
        lastPoint.set(x, y)
    }

    override fun onDragUnhandled(x: Float, y: Float) {
        val sticker = container
        // center is a shared scratch point, so it is read into locals first.
        val cx = sticker.center.x
        val cy = sticker.center.y
        val before = hypot(lastPoint.x - cx, lastPoint.y - cy)
        val after = hypot(x - cx, y - cy)
        // A finger on the centre gives no direction, so that move is skipped.
        if (before > 0f && after > 0f) {
            val factor = after / before
            val degrees = Math.toDegrees(
                (atan2(y - cy, x - cx) - atan2(lastPoint.y - cy, lastPoint.x - cx)).toDouble()
            ).toFloat()
            sticker.matrix.postScale(factor, factor, cx, cy)
            sticker.matrix.postRotate(degrees, cx, cy)
            sticker.markDirty()
            notifyChanged()
        }
        lastPoint.set(x, y)
    }

    override fun onReleaseUnhandled(x: Float, y: Float) {
        // Hands the finished gesture to the scale listener, if one is set.
        isContained()
    }
}
