/*
 * Moves a drawable so its center lands where the replaceable offset lambda puts it, given the
 * current center; the default lambda returns that center, giving no shift.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

internal class DynamicOffsetNode(
    x0: Float,
    y0: Float,
    host: Controller.HandleHost,
    drawable: ControlledDrawable,
    var offset: ControlledDrawable.(cx: Float, cy: Float) -> Offset = { cx, cy ->
        Offset(cx, cy)
    }
) : BaseOffsetNode(x0, y0, host, drawable) {

    override fun ControlledDrawable.applyOffset() {
        val cx = getCenterX()
        val cy = getCenterY()
        val (ox, oy) = offset(cx, cy)
        translateBy(ox - cx, oy - cy)
    }
}
