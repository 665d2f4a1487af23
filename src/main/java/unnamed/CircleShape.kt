/*
 * Holds a circle as a center, a radius and a control point on its rim. Each edit keeps the three
 * consistent and returns false when it changes nothing.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import kotlin.math.hypot

data class CircleShape(
    var center: Offset,
    var radius: Float,
    var ctlPoint: Offset
) {
    fun translate(offset: Offset): Boolean {
        if (offset == this.center) return false

        // The center and control point move by the same delta, so the radius stays the same.
        val deltaX = offset.x - this.center.x
        val deltaY = offset.y - this.center.y
        this.center = offset
        this.ctlPoint = Offset(this.ctlPoint.x + deltaX, this.ctlPoint.y + deltaY)
        return true
    }

    fun setControlPoint(x: Float = this.ctlPoint.x, y: Float = this.ctlPoint.y): Boolean {
        if (x == this.ctlPoint.x &&
            y == this.ctlPoint.y
        ) return false

        this.ctlPoint = Offset(x, y)
        // The radius follows the dragged point: center (0, 0) and control point (3, 4) give radius
        // 5.
        this.radius =
            hypot(this.ctlPoint.x - this.center.x, this.ctlPoint.y - this.center.y)
        return true
    }

    fun resizeRadius(f: Float): Boolean {
        if (f == this.radius || f <= 0.0f) return false

        val newCtlPointX = this.ctlPoint.x - this.center.x
        val newCtlPointY = this.ctlPoint.y - this.center.y
        val hypot = hypot(newCtlPointX, newCtlPointY)
        // Keeps the control point's direction from the center and rescales its distance: center
        // (0, 0), control point (3, 4) and f = 10 give (6, 8). A control point sitting on the
        // center is placed f to the right.
        this.ctlPoint = if (hypot > 0.0f) {
            Offset(
                this.center.x + ((newCtlPointX / hypot) * f),
                this.center.y + ((newCtlPointY / hypot) * f)
            )
        } else {
            Offset(this.center.x + f, this.center.y)
        }
        this.radius = f
        return true
    }

    fun drawTransformed(canvas: Canvas, matrix: Matrix, paint: Paint) {
        // Saving here and restoring in finally keeps the matrix and translation from leaking into
        // later drawing on the canvas.
        val saveCount = canvas.save()
        try {
            canvas.concat(matrix)
            canvas.translate(this.center.x, this.center.y)
            canvas.drawCircle(0.0f, 0.0f, this.radius, paint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    fun draw(canvas: Canvas, paint: Paint) {
        canvas.drawCircle(this.center.x, this.center.y, this.radius, paint)
    }
}
