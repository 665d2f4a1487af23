/*
 * Draws a single freehand stroke. startDrag starts a new path at the touch point with a
 * round-capped stroke whose width is radius, dragBy and allowDrag add line segments to it, and
 * drawContent paints it in defaultColor. Translate, scale and transform requests are refused.
 * Lifting pointer 0 turns on dot mode, in which drawOutline draws a circle, and pressing pointer 0
 * turns it off again.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

open class FreehandStrokeTool(type: Int) : GaugeElement(type) {

    var currentStroke: LinePath? = null
        private set

    private var dotMode = false

    /**
     * Only pointer 0 is accepted, and only that pointer resets dot mode.
     */
    override fun onPointerDown(pointerIndex: Int) = (pointerIndex == 0).also {
        if (it) dotMode = false
    }

    /**
     * Any other pointer going up sets dotMode to false.
     */
    override fun onPointerUp(pointerIndex: Int) = (pointerIndex == 0).also {
        dotMode = it
    }

    override fun translate(dx: Float, dy: Float) = false

    override fun allowDrag(dx: Float, dy: Float): Boolean {
        val stroke = currentStroke ?: return false

        // Compose Path.lineTo takes absolute coordinates, so dx and dy are used as a point, not as
        // an offset.
        stroke.path.lineTo(dx, dy)

        return true
    }

    fun clearStroke() {
        currentStroke = null
    }

    fun createStroke() = Stroke(
        width = radius,
        cap = StrokeCap.Round,
        join = StrokeJoin.Round
    )

    override fun onOffsetChanged(type: Offset, offset: Offset) {

    }

    override fun onProgressChanged(type: Float, progress: Float) {
    }

    override fun onValueChanged(type: Float, value: Float) {

    }

    override fun onTransform(px: Float, py: Float, scale: Float) = false

    /**
     * For example, value 20 gives radius 10, a stroke 10 wide and a dot circle of radius 5.
     */
    val radius get() = value / 2f

    override fun scaleBy(px: Float, py: Float, scale: Float) = false

    override fun isSelected(): Boolean {
        // Selecting the tool throws away the current stroke as a side effect.
        currentStroke = null
        return true
    }

    override fun startDrag(dx: Float, dy: Float): Boolean {
        val stroke = createStroke()

        val path = Path().apply {
            moveTo(dx, dy)
        }

        currentStroke = LinePath(path, stroke)

        return true
    }

    override fun drawContent(scope: DrawScope) = scope.run {
        val stroke = currentStroke

        if (stroke != null) {
            drawPath(stroke.path, defaultColor, style = stroke.stroke)
        }

    }

    /**
     * Moves are ignored until startDrag has created a stroke.
     */
    override fun dragBy(dx: Float, dy: Float): Boolean {
        val stroke = currentStroke ?: return false

        stroke.path.lineTo(dx, dy)

        return true
    }

    override fun drawOutline(
        scope: DrawScope,
        brush: Brush,
        stroke: Stroke,
        outline: Stroke
    ) = scope.run {
        if (dotMode) {
            // No center is given, so the circle is drawn at the centre of the draw scope.
            drawCircle(brush, radius / 2f, style = stroke)
        }
    }
}
