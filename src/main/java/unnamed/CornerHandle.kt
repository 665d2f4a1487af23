package unnamed

import android.view.MotionEvent
import com.ralbenex.body.R
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The bottom-right handle of the hair frame: dragging it scales and turns the hair about the
 * frame's centre, so the corner follows the finger.
 */
class CornerHandle(halfWidth: Float, halfHeight: Float) :
    ShapeElement(3, halfWidth, halfHeight, AssetResUtils.getDrawable(R.drawable.ic_bb_hair_scale)) {

    private var lastX = Float.NaN
    private var lastY = Float.NaN

    /** Takes the touches of a drag that started on the handle; true while it uses them. */
    fun handleTouch(event: MotionEvent, layer: HairLayerView): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (lastX.isNaN()) {
                    lastX = event.x
                    lastY = event.y
                    return true
                }
                val center = FloatArray(2).also {
                    it[0] = layer.width / 2f
                    it[1] = layer.height / 2f
                    layer.matrix.mapPoints(it)
                }
                val cx = center[0]
                val cy = center[1]
                val before = hypot(lastX - cx, lastY - cy)
                val after = hypot(event.x - cx, event.y - cy)
                if (before > 0f && after > 0f) {
                    val scale = after / before
                    val degrees = Math.toDegrees(
                        (atan2(event.y - cy, event.x - cx) - atan2(lastY - cy, lastX - cx)).toDouble()
                    ).toFloat()
                    layer.matrix.postScale(scale, scale, cx, cy)
                    layer.matrix.postRotate(degrees, cx, cy)
                    layer.markDirty()
                }
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastX = Float.NaN
                lastY = Float.NaN
            }
        }
        return true
    }
}
