/*
 * Models a rectangle by its center, size and rotation in degrees about that center. Point tests,
 * drawing, bounds and transforms all rebuild the four corners from the center and half-size, then
 * rotate them, or the canvas, by angle. The center PointF is a mutable shared reference that
 * transform updates in place, while size is replaced with a new object.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import androidx.core.util.SizeFCompat
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Equality, hashCode and copy use the current mutable properties; copy shares the same center
 * PointF instance, so moving one copy's center moves the other.
 */
data class RotatedRect2(var angle: Float = 0f,
                        var center: PointF = PointF(),
                        var size: SizeFCompat = SizeFCompat(0f, 0f)
) {
        /**
         * Moves the point into the rectangle's own frame by rotating its offset from the center by
         * -angle, then tests it against the half-extents, with edges counting as inside. Example:
         * size 4x2 at the origin, angle 90, point (0, 1.5) gives rotatedX = 1.5 and rotatedY = 0,
         * which is inside.
         */
        fun containsPoint(x: Float, y: Float): Boolean {

        val dx = x - center.x
        val dy = y - center.y

        val rotation = -angle
        val angleRad = Math.toRadians(rotation.toDouble())
        val cosA = cos(angleRad)
        val sinA = sin(angleRad)

        val rotatedX = dx * cosA - dy * sinA
        val rotatedY = dx * sinA + dy * cosA

        val halfWidth = size.width / 2
        val halfHeight = size.height / 2

        return rotatedX >= -halfWidth && rotatedX <= halfWidth &&
                rotatedY >= -halfHeight && rotatedY <= halfHeight
    }

    /**
     * The canvas is rotated rather than the corners, and restoreToCount in finally undoes the
     * rotation even if drawRect throws.
     */
    fun draw(canvas: Canvas, paint: Paint) {
        // 保存当前画布状态
        val saveCount = canvas.save()
        try {
            // 旋转画布
            canvas.rotate(angle, center.x, center.y)

            // 绘制矩形
            val left = center.x - size.width / 2
            val top = center.y - size.height / 2
            val right = center.x + size.width / 2
            val bottom = center.y + size.height / 2

            canvas.drawRect(left, top, right, bottom, paint)
        } finally {
            // 恢复画布状态
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Returns the axis-aligned box around the rotated corners. Example: size 4x2 at the origin
     * with angle 90 gives (-1, -2, 1, 2).
     */
    fun getBounds(): RectF {
        val result = RectF()
        val left = center.x - size.width / 2
        val top = center.y - size.height / 2
        val right = center.x + size.width / 2
        val bottom = center.y + size.height / 2

        // 矩形的四个顶点
        val corners = floatArrayOf(left, top, right, top, right, bottom, left, bottom)

        // 创建旋转矩阵
        val matrix = Matrix()
        matrix.setRotate(angle, center.x, center.y)
        matrix.mapPoints(corners)

        // 初始化结果矩形
        result.set(corners[0], corners[1], corners[0], corners[1])

        // 计算包围四个顶点的最小矩形
        for (i in 2 until corners.size step 2) {
            result.union(corners[i], corners[i + 1])
        }

        return result
    }

    // 检查矩形是否为空（宽度或高度<=0）
    fun isEmpty(): Boolean {
        return size.width <= 0 || size.height <= 0
    }

    /**
     * Rotates the corners by angle, maps them through matrix, and then derives the new center,
     * size and angle from the mapped points. Width comes from the edge from corner 0 to corner 1,
     * height from corner 1 to corner 2, and the center from the midpoint of the diagonal from
     * corner 0 to corner 2. Example: a uniform scale of 2 turns a 4x2 rectangle into 8x4. Under a
     * shear or non-uniform scale, the mapped corners form a parallelogram, and its two edge
     * lengths are still used as the width and height.
     */
    fun transform(matrix: Matrix) {
        matrix.rectStaysRect()

        // 创建原始矩形的四个顶点
        val left = center.x - size.width / 2
        val top = center.y - size.height / 2
        val right = center.x + size.width / 2
        val bottom = center.y + size.height / 2

        // 获取旋转矩阵
        val rotationMatrix = Matrix()
        rotationMatrix.setRotate(angle, center.x, center.y)

        // 应用旋转矩阵到四个顶点
        val corners = floatArrayOf(left, top,
            right, top,
            right, bottom,
            left, bottom)
        rotationMatrix.mapPoints(corners)

        // 应用变换矩阵
        matrix.mapPoints(corners)

        // 计算缩放比例并应用到宽高
        val scaledWidth = hypot((corners[0] - corners[2]).toDouble(), (corners[1] - corners[3]).toDouble()).toFloat()
        val scaledHeight = hypot((corners[2] - corners[4]).toDouble(), (corners[3] - corners[5]).toDouble()).toFloat()

        // 计算新的中心点
        val newCenterX = (corners[0] + corners[4]) / 2
        val newCenterY = (corners[1] + corners[5]) / 2

        // 计算新的角度（从第二个角点指向第一个角点的方向）
        val sx = Math.toDegrees(
            atan2((corners[1] - corners[3]).toDouble(), (corners[0] - corners[2]).toDouble()).toFloat().toDouble()
        ).toFloat()

        // 更新RotatedRect的属性
        this.angle = sx
        // Mutates the existing PointF, so every holder of this center sees the new position.
        this.center.set(newCenterX, newCenterY)
        this.size = SizeFCompat(scaledWidth, scaledHeight)
    }

    override fun toString(): String {
        return "RotatedRect(angle=$angle, center=$center, size=$size)"
    }
}
