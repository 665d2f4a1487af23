package unnamed

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset

/**
 * The circle of a shape mask in two spaces: [getBaseShape] in image pixels (what is saved and
 * rendered) and [getShape] on screen (what is drawn and touched), the base mapped through the
 * image matrix of [config]. A screen edit goes back to the base through [onShapeChanged]; a
 * matrix change marks the screen circle dirty ([setDirty]) so it is mapped again when next read.
 */
class MaskController(private val config: MatrixProvider) {

    private val baseShape = CircleShape(Offset.Zero, 0f, Offset.Zero)

    private val shape = CircleShape(Offset.Zero, 0f, Offset.Zero)

    private var dirty = true

    private val inverse = Matrix()

    fun getBaseShape(): CircleShape = baseShape

    fun getShape(): CircleShape {
        if (dirty) syncShape()
        return shape
    }

    fun setDirty(value: Boolean) {
        dirty = value
    }

    /** Maps the base circle onto the screen. */
    fun syncShape() {
        map(baseShape, shape, config.matrix())
        dirty = false
    }

    /** The screen circle was edited: the base follows through the inverse matrix. */
    fun onShapeChanged() {
        if (!config.matrix().invert(inverse)) return
        map(shape, baseShape, inverse)
    }

    /** The base circle as centre x, centre y, radius, control point x, control point y. */
    fun getPoints(): FloatArray = floatArrayOf(
        baseShape.center.x, baseShape.center.y, baseShape.radius, baseShape.ctlPoint.x, baseShape.ctlPoint.y
    )

    fun setPoints(points: FloatArray) {
        if (points.size < 5) return
        baseShape.center = Offset(points[0], points[1])
        baseShape.radius = points[2]
        baseShape.ctlPoint = Offset(points[3], points[4])
        dirty = true
    }

    private fun map(from: CircleShape, to: CircleShape, matrix: Matrix) {
        val pts = floatArrayOf(from.center.x, from.center.y, from.ctlPoint.x, from.ctlPoint.y)
        matrix.mapPoints(pts)
        to.center = Offset(pts[0], pts[1])
        to.ctlPoint = Offset(pts[2], pts[3])
        to.radius = matrix.mapRadius(from.radius)
    }
}
