package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A brush that is placed with a tap or drag and then worked with its strength slider: this one
 * turns the mesh around the brush centre, by up to half a turn at full strength and less towards
 * the rim. While the slider is dragged each change is applied to the mesh as it was when the drag
 * started, so the result follows the slider. [onMoved] runs when the brush is placed anew, so the
 * slider can go back to 0.
 */
open class LiquifyDeformBrush(
    override var radius: Float,
    private var strength: Float,
    private val onMoved: () -> Unit,
) : LiquifyTool {

    /** Brush centre on screen, as a packed Offset; unspecified until placed. */
    var position: Long = Offset.Unspecified.packedValue
        private set

    private var dragging = false
    private var base: FloatArray? = null

    fun getStrength(): Float = strength

    fun setStrength(value: Float) {
        strength = value
    }

    /** Takes the slider value as the strength without applying it. */
    fun warp(value: Float) = setStrength(value)

    /** The strength slider is held (true) or released (false). */
    fun setDragging(value: Boolean) {
        dragging = value
        base = null
    }

    /** Applies the current strength: while dragging, to the mesh as it was at the drag start. */
    fun applyTo(controller: LiquifyController2) {
        if (Offset(position).isUnspecified) return
        if (dragging) {
            val start = base ?: controller.getVerts().copyOf().also { base = it }
            controller.restoreVerts(start)
        }
        apply(controller)
        controller.notifyChanged()
    }

    /** Turns the vertices in the brush circle around its centre. */
    open fun apply(controller: LiquifyController2) {
        if (Offset(position).isUnspecified) return
        val centre = Offset(position)
        val centreLocal = Offset(controller.mapToLocal(centre.x, centre.y))
        val radiusLocal = controller.inverseMatrix.mapRadius(radius)
        if (radiusLocal <= 0f) return
        val maxAngle = strength * PI.toFloat()
        for (row in 0..controller.getGridRows()) {
            for (col in 0..controller.getGridCols()) {
                if (col == 0 || col == controller.getGridCols() || row == 0 || row == controller.getGridRows()) continue
                val orig = controller.getOrigOffset(col, row)
                val distSq = controller.distanceSquared(orig, centreLocal.packedValue)
                if (distSq > radiusLocal * radiusLocal || controller.isInFreezeAt(orig)) continue
                // Full angle at the centre, none at the rim, smooth in between.
                val t = 1f - sqrt(distSq) / radiusLocal
                val angle = maxAngle * t * t * (3f - 2f * t)
                val p = Offset(orig) - centreLocal
                val c = cos(angle)
                val s = sin(angle)
                val turned = Offset(p.x * c - p.y * s, p.x * s + p.y * c) + centreLocal
                controller.moveVertex(col, row, turned.packedValue, true)
            }
        }
        controller.rebuildMeshPath()
    }

    override fun onPress(x: Float, y: Float, controller: LiquifyController2) {
        position = Offset(x, y).packedValue
        base = null
        onMoved()
    }

    override fun onDrag(x: Float, y: Float, controller: LiquifyController2) {
        position = Offset(x, y).packedValue
    }

    override fun onRelease(x: Float, y: Float, controller: LiquifyController2) {
        position = Offset(x, y).packedValue
    }

    override fun reset() {
        base = null
    }

    override fun deactivate() {
        position = Offset.Unspecified.packedValue
        base = null
    }

    override fun draw(scope: DrawScope, controller: LiquifyController2) {
        if (Offset(position).isUnspecified) return
        controller.drawBrush(scope.drawContext.canvas, position, radius, scope)
    }
}
