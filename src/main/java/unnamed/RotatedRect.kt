/*
 * Models a rectangle stored as unrotated bounds plus a rotation in degrees about its own center,
 * used for hit testing, edge dragging and Canvas drawing. Points are returned packed into a Long
 * as Compose Offset values, with x in the high 32 bits and y in the low 32, and the code unpacks
 * them with shr 32 and a low-word mask. Pointer input goes through the inverse rotation, so drag
 * and containment checks work in the same frame as left, top, right and bottom. Resizing a rotated
 * rectangle rebuilds its bounds around a re-rotated center, so the opposite edge stays where it
 * appears on screen.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import kotlin.math.cos
import kotlin.math.sin

/**
 * 带旋转角度的矩形（Compose / OO 版）
 *
 * 坐标：
 * - left, top, right, bottom：矩形本身在“未旋转坐标系”下的范围
 * - degree：整个矩形绕其中心的旋转角度（度）
 */
data class RotatedRect(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 0f,
    var bottom: Float = 0f,
    var degree: Float = 0f,
) {
    // region basic getter
    val height: Float get() = bottom - top
    val width: Float get() = right - left
    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f
    /**
     * The center is returned unrotated because rotation about the center leaves it fixed.
     */
    val center: Long get() = Offset(centerX, centerY).packedValue

    /**
     * Edge midpoints and corners are unrotated positions passed through rotatePoint, so they give
     * where the shape appears on screen.
     */
    val leftMidPoint: Long get() = rotatePoint(left, centerY, degree)
    val rightMidPoint: Long get() = rotatePoint(right, centerY, degree)
    val topMidPoint: Long get() = rotatePoint(centerX, top, degree)
    val bottomMidPoint: Long get() = rotatePoint(centerX, bottom, degree)
    val topLeft: Long get() = rotatePoint(left, top, degree)
    val topRight: Long get() = rotatePoint(right, top, degree)
    val bottomLeft: Long get() = rotatePoint(left, bottom, degree)
    val bottomRight: Long get() = rotatePoint(right, bottom, degree)
    /**
     * Type order runs right, bottom, left, top, unlike getControlPointByIndex and the ids used by
     * forEachControlPoint and dragHandle; any other value throws IllegalStateException.
     */
    fun getControlPointByType(type: Int): Long {
        return when (type) {
            0 -> rightMidPoint

            1 -> bottomMidPoint

            2 -> leftMidPoint

            3 -> topMidPoint

            else -> preconditionFail { "Invalid control point type" }
        }
    }

    /**
     * Index order left, top, right, bottom matches forEachControlPoint and dragHandle, so an id
     * from one can be used with the others.
     */
    fun getControlPointByIndex(index: Int): Long {
        return when (index) {
            0 -> leftMidPoint

            1 -> topMidPoint

            2 -> rightMidPoint

            3 -> bottomMidPoint

            else -> preconditionFail { "Invalid control point type" }
        }
    }
    /**
     * Shifting the unrotated bounds moves the center by the same amount, so the rotated shape also
     * moves by (dx, dy) on screen.
     */
    fun translate(dx: Float, dy: Float) {
        left += dx
        right += dx
        top += dy
        bottom += dy
    }

    /**
     * (x, y) is a center in the unrotated frame; it is rotated about the current center to its
     * screen position, and the new bounds are built around that point. Example: center (0, 0),
     * degree 90, x 10, y 0 gives about (0, 10), so left and right become ±width/2 and top and
     * bottom become 10 ± height/2.
     */
    fun setCenterSize(x: Float, y: Float, width: Float, height: Float) {
        val rolledPoint = rotatePoint(x, y, degree)
        val newX = Float.fromBits((rolledPoint shr 32).toInt())
        val newY = Float.fromBits((rolledPoint and 0xFFFFFFFFL).toInt())
        left = newX - width / 2f
        right = newX + width / 2f
        top = newY - height / 2f
        bottom = newY + height / 2f
    }


    /**
     * 把点 (x, y) 绕矩形中心按 degree 旋转，返回旋转后的坐标。
     */
    fun rotatePoint(x: Float, y: Float, degree: Float): Long {
        // Zero degrees skips the trigonometry and returns the point as given.
        if (degree == 0f) {
            return Offset(x = x, y = y).packedValue
        }

        // Standard 2D rotation of the offset from the center, shifted back afterwards; positive
        // degrees turn x toward y, which on a y-down Canvas is clockwise, matching canvas.rotate.
        val rad = Math.toRadians(degree.toDouble())
        val cosD = cos(rad)
        val sinD = sin(rad)

        val cx = centerX
        val cy = centerY

        val px = x - cx
        val py = y - cy

        val nx = (px * cosD - py * sinD + cx).toFloat()
        val ny = (px * sinD + py * cosD + cy).toFloat()
        return Offset(x = nx, y = ny).packedValue
    }

    // region calc
    fun set(rect: RotatedRect) {
        left = rect.left
        top = rect.top
        right = rect.right
        bottom = rect.bottom
        degree = rect.degree
    }

    /**
     * 把点 (x, y) 反向旋转回未旋转坐标系后，用其 x 交给 [test] 判断。
     * @param x 要处理的点
     * @param test 判断的范围
     */
    fun testX(x: Float, y: Float, test: (Float) -> Boolean): Boolean {
        val nx: Float
        if (degree != 0f) {
            // Rotating by -degree undoes the rectangle's rotation, giving an x in the same frame
            // as left and right.
            nx = Float.fromBits((rotatePoint(x, y, -degree) shr 32).toInt())
        } else nx = x
        return test(nx)
    }

    /**
     * 把点 (x, y) 反向旋转回未旋转坐标系后，用其 y 交给 [test] 判断。
     * @param y 要处理的点
     * @param test 判断的范围
     */
    fun testY(x: Float, y: Float, test: (Float) -> Boolean): Boolean {
        val ny: Float
        if (degree != 0f) {
            ny = Float.fromBits((rotatePoint(x, y, -degree) and 0xFFFFFFFFL).toInt())
        } else ny = y
        return test(ny)
    }

    /**
     * @return 尺寸是否有改变
     */
    fun setHeight(height: Float, fromTop: Boolean): Boolean {
        // This is an exact float comparison, so only an identical height counts as unchanged.
        if (height == this.height) return false
        if (degree == 0f) {
            // Without rotation, the opposite edge is kept by moving only one bound.
            if (fromTop) top = bottom - height
            else bottom = top + height
        } else {
            // mPoint is the new unrotated center y that keeps the bottom edge when fromTop is true
            // and the top edge otherwise. Example: top 0, bottom 100, new height 60, fromTop false
            // gives 0 + 30 = 30.
            val mPoint = (if (fromTop) bottom else top) + if (fromTop) -height / 2f else height / 2f
            setCenterSize(centerX, mPoint, this.width, height)
        }
        return true
    }

    /**
     * @return 尺寸是否有改变
     */
    fun setWidth(width: Float, fromLeft: Boolean): Boolean {
        if (width == this.width) return false
        if (degree == 0f) {
            if (fromLeft) left = right - width
            else right = left + width
        } else {
            // Same as setHeight: the new center x keeps the right edge when fromLeft is true and
            // the left edge otherwise.
            val mPoint = (if (fromLeft) right else left) + if (fromLeft) -width / 2f else width / 2f
            setCenterSize(mPoint, centerY, width, this.height)
        }
        return true
    }

    /**
     * Unpacks a packed point and passes it to call along with id.
     */
    fun callWithPoint(pose: Long, id: Int, call: (Int, Float, Float) -> Unit) {
        val t = Float.fromBits((pose shr 32).toInt())
        val y = Float.fromBits((pose and 0xFFFFFFFFL).toInt())
        call(id, t, y)
    }


    /**
     * Ids follow the control point index order; an unknown id changes nothing and returns false.
     */
    fun dragHandle(id: Int, x: Float, y: Float, rate: Range2D): Boolean {
        return when (id) {
            0 -> dragLeft(x = x, y = y, rate)

            1 -> dragTop(x = x, y = y, rate)

            2 -> dragRight(x = x, y = y, rate)

            3 -> dragBottom(x = x, y = y, rate)

            else -> false
        }
    }

    /**
     * The pointer is un-rotated, the height it implies is measured from the fixed top, and the
     * difference from the current height goes to rate.scaleY, whose result becomes the new height.
     * Example: top 0, bottom 100, no rotation, pointer y 130 gives nowHeight 130 and a change of
     * 30, and scaleY(100, 30) decides the height.
     */
    fun dragBottom(x: Float, y: Float, rate: Range2D): Boolean {
        val nowY: Float
        if (degree != 0f) {
            nowY = Float.fromBits((rotatePoint(x, y, -degree) and 0xFFFFFFFFL).toInt())
        } else nowY = y
        val nowHeight = nowY - top
        val margin = rate.scaleY(height, nowHeight - height)
        return setHeight(margin, fromTop = false)
    }

    /**
     * Width is measured from the fixed right edge to the un-rotated pointer x; the scaled result
     * is applied with fromLeft, so the right edge stays put.
     */
    fun dragLeft(x: Float, y: Float, rate: Range2D): Boolean {
        val nowX: Float
        if (degree != 0f) {
            nowX = Float.fromBits((rotatePoint(x, y, -degree) shr 32).toInt())
        } else nowX = x
        val nowWidth = right - nowX
        val mx2 = nowWidth - width
        val margin = rate.scaleX(width, mx2)
        return setWidth(margin, true)
    }

    /**
     * Mirrors dragLeft, measuring from the fixed left edge and keeping it.
     */
    fun dragRight(x: Float, y: Float, rate: Range2D): Boolean {
        val nowX: Float
        if (degree != 0f) {
            nowX = Float.fromBits((rotatePoint(x, y, -degree) shr 32).toInt())
        } else nowX = x
        val nowWidth = nowX - left
        val mx2 = nowWidth - width
        val margin = rate.scaleX(width, mx2)
        return setWidth(margin, false)
    }

    /**
     * Mirrors dragBottom, measuring from the fixed bottom edge and keeping it.
     */
    fun dragTop(x: Float, y: Float, rate: Range2D): Boolean {
        val nowY: Float
        if (degree != 0f) {
            nowY = Float.fromBits((rotatePoint(x, y, -degree) and 0xFFFFFFFFL).toInt())
        } else nowY = y
        val nowHeight = bottom - nowY
        val margin = rate.scaleY(height, nowHeight - height)
        return setHeight(margin, true)
    }

    fun contains(x: Float, y: Float): Boolean {
        // An empty rectangle never contains a point.
        if (isEmpty) return false
        val nX: Float
        val nY: Float
        if (degree != 0f) {
            val p = rotatePoint(x, y, -degree)
            nX = Float.fromBits((p shr 32).toInt())
            nY = Float.fromBits((p and 0xFFFFFFFFL).toInt())
        } else {
            nX = x
            nY = y
        }
        // Bounds are inclusive, so a point exactly on an edge counts as inside.
        return nX in left..right && nY in top..bottom
    }


    // region draw
    fun drawWithMatrix(canvas: Canvas, m: Matrix, p: Paint) {
        if (isEmpty) return
        // Saving first and restoring in finally keeps the matrix, translation and rotation from
        // affecting later drawing, even if a draw call throws.
        val count = canvas.save()
        try {
            // The matrix is concatenated before the local transforms, so it maps the already
            // rotated rectangle, which is then drawn relative to its center so the rotation pivots
            // there.
            canvas.concat(m)
            canvas.translate(centerX, centerY)
            if (this.degree != 0f) {
                canvas.rotate(this.degree)
            }
            canvas.drawRect(
                left - centerX,
                top - centerY,
                right - centerX,
                bottom - centerY,
                p
            )
        } finally {
            canvas.restoreToCount(count)
        }
    }

    /**
     * 按当前 left/top/right/bottom + degree 在 [canvas] 上绘制。
     */
    fun draw(canvas: Canvas, paint: Paint) {
        if (isEmpty) return

        // An unrotated rectangle is drawn directly, without saving canvas state.
        if (degree == 0f) {
            canvas.drawRect(
                left,
                top,
                right,
                bottom,
                paint
            )
            return
        }
        val centerX = centerX
        val centerY = centerY
        val value = canvas.save()
        // Rotating the canvas about the center reproduces rotatePoint's rotation for the drawn
        // shape.
        canvas.rotate(degree, centerX, centerY)
        try {
            canvas.drawRect(left, top, right, bottom, paint)
        } finally {
            canvas.restoreToCount(value)
        }
    }
    

    // region asset

    private inline fun preconditionFail(message: () -> Any): Nothing {
        throw IllegalStateException(message().toString())
    }

    /**
     * Zero or negative width or height counts as empty, which stops contains and both draw
     * methods.
     */
    val isEmpty: Boolean get() = width <= 0 || height <= 0

    /**
     * Reports each edge midpoint with ids 0 to 3 in the same left, top, right, bottom order that
     * dragHandle accepts.
     */
    fun forEachControlPoint(action: (id: Int, x: Float, y: Float) -> Unit){
        var fp = leftMidPoint
        action(0, Float.fromBits((fp shr 32).toInt()), Float.fromBits((fp and 0xFFFFFFFFL).toInt()))
        fp = topMidPoint
        action(1, Float.fromBits((fp shr 32).toInt()), Float.fromBits((fp and 0xFFFFFFFFL).toInt()))
        fp = rightMidPoint
        action(2, Float.fromBits((fp shr 32).toInt()), Float.fromBits((fp and 0xFFFFFFFFL).toInt()))
        fp = bottomMidPoint
        action(3, Float.fromBits((fp shr 32).toInt()), Float.fromBits((fp and 0xFFFFFFFFL).toInt()))
    }

    override fun toString(): String {
        return "Rectangle(left=$left, top=$top, right=$right, bottom=$bottom, degree=$degree)"
    }
}
