package unnamed

import android.graphics.Canvas
import kotlin.math.abs

/**
 * A control shown at one corner of a selected [HairLayerView]'s frame ([corner]: 0 top left, 1 top
 * right, 2 bottom left, 3 bottom right, as ImageTransform2 numbers them), reaching [halfWidth] and
 * [halfHeight] around that corner. A tap on it runs [performAction].
 */
abstract class Handle(val corner: Int, val halfWidth: Float, val halfHeight: Float) {

    protected fun centerX(layer: HairLayerView): Float {
        layer.ensureUpdated()
        return layer.corners[corner * 2]
    }

    protected fun centerY(layer: HairLayerView): Float {
        layer.ensureUpdated()
        return layer.corners[corner * 2 + 1]
    }

    abstract fun drawHandle(canvas: Canvas, layer: HairLayerView)

    /** Whether (x, y), in view coordinates, lies on the handle. */
    open fun containsPoint(x: Float, y: Float, layer: HairLayerView): Boolean =
        abs(x - centerX(layer)) <= halfWidth && abs(y - centerY(layer)) <= halfHeight

    /** Whether a touch going down at (x, y) picks this handle. */
    open fun hitTest(x: Float, y: Float, layer: HairLayerView): Boolean = containsPoint(x, y, layer)

    /** Whether the picked handle keeps the touch at (x, y). */
    open fun stillHit(x: Float, y: Float, layer: HairLayerView): Boolean = containsPoint(x, y, layer)

    /** A tap on the handle; true when it acted. */
    open fun onTap(x: Float, y: Float, layer: HairLayerView): Boolean {
        if (!containsPoint(x, y, layer)) return false
        performAction(layer.width.toFloat(), layer.height.toFloat(), layer)
        return true
    }

    /** What the handle does when tapped; [viewWidth] and [viewHeight] are the layer's size. */
    open fun performAction(viewWidth: Float, viewHeight: Float, layer: HairLayerView) {}
}
