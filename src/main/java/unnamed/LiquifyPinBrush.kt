package unnamed

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2

/**
 * The freeze brush: painting (flag true) marks the areas the other brushes leave alone, erasing
 * (flag false) takes the mark away again. [radius] is the brush radius on screen.
 */
class LiquifyPinBrush(context: Context, override var radius: Float) : LiquifyTool {

    private val density = context.resources.displayMetrics.density
    private var paint = true
    private var active = false
    private var position: Long = Offset.Unspecified.packedValue
    private var last: Long = Offset.Unspecified.packedValue

    /** True paints the freeze mask, false erases it. */
    fun setFlag(paintMask: Boolean) {
        paint = paintMask
    }

    override fun onPress(x: Float, y: Float, controller: LiquifyController2) {
        active = true
        position = Offset(x, y).packedValue
        last = controller.mapToLocal(x, y)
        controller.markFreeze(last, last, controller.inverseMatrix.mapRadius(radius), paint)
    }

    override fun onDrag(x: Float, y: Float, controller: LiquifyController2) {
        position = Offset(x, y).packedValue
        val local = controller.mapToLocal(x, y)
        val from = if (Offset(last).isUnspecified) local else last
        controller.markFreeze(from, local, controller.inverseMatrix.mapRadius(radius), paint)
        last = local
    }

    override fun onRelease(x: Float, y: Float, controller: LiquifyController2) {
        onDrag(x, y, controller)
        deactivate()
        controller.pushCurrentState()
    }

    /** Shows the brush at the middle of the screen, e.g. to preview a new size. */
    override fun reset() {
        active = true
        position = Offset.Unspecified.packedValue
        last = Offset.Unspecified.packedValue
    }

    override fun deactivate() {
        active = false
        position = Offset.Unspecified.packedValue
        last = Offset.Unspecified.packedValue
    }

    override fun draw(scope: DrawScope, controller: LiquifyController2) {
        if (!active) return
        val pos = if (Offset(position).isUnspecified) scope.center.packedValue else position
        controller.drawBrush(scope.drawContext.canvas, pos, radius, scope, strokeWidth = density)
    }
}
