/*
 * Wraps one OCR result's eight-number bounds, four corners stored as x,y pairs, as a box that can
 * be drawn, hit-tested and toggled. updateGeometry maps those bounds through a matrix into points
 * and from them derives the centre, angle, size, an unrotated rect, a cached inverse-mapped rect
 * and a square hit area. It runs again only when styles.lastKey changes. draw calls it first, so
 * hit tests use the geometry from the last draw or update. copy() passes the same points array, so
 * a copy and its source write to one shared array.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.Size
import com.baidu.paddle.lite.OCRResult
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * [OCRResult] 的可见/可操作对象
 */
class RotatedBox(val result: OCRResult, val points: FloatArray = result.boundsArray.copyOf()) {

    /**
     * 上次更新几何信息时的样式版本
     */
    var styleVersion = -1

    /**
     * 以中心点为中心的方形区域, 用于快速判断点击和放置图标
     */
    val hitRect = Rect()

    /**
     * 选取框
     */
    val rotatedRect = RectF()

    /**
     * [rotatedRect] 经逆变换后的缓存
     */
    val mappedRect = RectF()

    /**
     * 角度
     */
    var angle = 0F

    /**
     * 中心点
     */
    var centerX = 0F
    var centerY = 0F

    /**
     * 是否被选中
     */
    var selected = false

    /**
     * 判断点 [x], [y] 是否在框内
     */
    fun hitTest(x: Float, y: Float): Boolean {
        val tempPoints = floatArrayOf(x, y)
        // The rectangle test runs first on the raw coordinates. Only if it misses does
        // containsRotated overwrite both the matrix and tempPoints, which is why each call makes a
        // fresh array and Matrix.
        return hitTestTransformed(Matrix(), tempPoints)
    }

    /**
     * 判断 [points] 是否在 [hitRect] 或旋转框内
     */
    fun hitTestTransformed(matrix: Matrix, @Size(2) points: FloatArray): Boolean =
        hitTestRect(matrix, points) || hitTestRotated(matrix, points)

    fun hitTestRotated(matrix: Matrix, @Size(2) points: FloatArray): Boolean =
        containsRotated(matrix, points)

    /**
     * Rect.contains is inclusive at left/top and exclusive at right/bottom, and coordinates are
     * truncated first, so 10.9 is tested as 10.
     */
    fun hitTestRect(matrix: Matrix, @Size(2) points: FloatArray): Boolean =
        hitRect.contains(points[0].toInt(), points[1].toInt())

    /**
     * 更新 [hitRect], [rotatedRect], [mappedRect], [angle], [centerX], [centerY]
     */
    fun updateGeometry(matrix: Matrix, styles: SelectableItemList) {
        // styleVersion starts at -1, so the first call computes geometry. After that, a changed
        // matrix alone does not refresh anything until lastKey changes.
        if (styles.lastKey == styleVersion) return
        styleVersion = styles.lastKey

        // Map the unrotated bounds
        matrix.mapPoints(this.points, result.boundsArray)

        // The centre is the midpoint of the diagonal from corner 0 to corner 2. For example,
        // corners (0,0),(10,0),(10,4),(0,4) give (5,2).
        centerX = ((points[0] + points[4]) / 2)
        centerY = ((points[1] + points[5]) / 2)

        // Compute angle
        angle = Math.toDegrees(
            atan2(
                ((points[5] + points[3]) / 2) - ((points[1] + points[7]) / 2),
                ((points[4] + points[2]) / 2) - ((points[0] + points[6]) / 2)
            ).toDouble()
        ).toFloat()

        // Width and height from the corner distances
        val width = hypot(points[0] - points[2], points[1] - points[3])
        // Width is the corner 0→1 distance and height is the corner 0→3 distance: 10 and 4 in the
        // example. The angle above runs from the midpoint of edge 0–3 (0,2) to the midpoint of
        // edge 1–2 (10,2), giving atan2(0,10) = 0°.
        val height = hypot(points[0] - points[6], points[1] - points[7])

        // This is the box in its own unrotated frame, centred on the centre point: (0,0,10,4) in
        // the example.
        rotatedRect.set(
            centerX - width / 2,
            centerY - height / 2,
            centerX + width / 2,
            centerY + height / 2
        )

        // 仅首次计算: 将 rotatedRect 逆变换后缓存
        if (mappedRect.isEmpty) {
            // This is filled only while empty, so later calls with another matrix leave it
            // unchanged. If the matrix cannot be inverted, inverse stays the identity.
            mappedRect.set(rotatedRect)
            val inverse = Matrix()
            matrix.invert(inverse)
            inverse.mapRect(mappedRect, rotatedRect)
        }

        // 边长限制在 [smallSize, largeSize] 内
        val pathWidth = width.coerceAtMost(height).coerceIn(styles.smallSize, styles.largeSize)
        // Square bounds centered on (centerX, centerY)
        val pathHalf = pathWidth / 2
        // The shorter side is clamped. For example, a 10×4 box with smallSize 8 gives 8, so the
        // square is (1,-2,9,6).
        hitRect.set(
            (centerX - pathHalf).toInt(),
            (centerY - pathHalf).toInt(),
            (centerX + pathHalf).toInt(),
            (centerY + pathHalf).toInt()
        )
    }

    /**
     * 判断 [points] 反向旋转 [angle] 后是否在旋转框 [rotatedRect] 内部
     */
    fun containsRotated(matrix: Matrix, @Size(2) points: FloatArray): Boolean {
        // setRotate replaces whatever the caller's matrix held, and mapPoints overwrites the
        // caller's array. Undoing the tilt about the centre lets a plain axis-aligned rotatedRect
        // check decide.
        matrix.setRotate(-angle, centerX, centerY)
        // Calculate the position of the touch unrotated
        matrix.mapPoints(points)
        return rotatedRect.contains(points[0], points[1])
    }

    /**
     * The geometry is copied, so the copy skips recomputation until lastKey changes.
     */
    fun copy(): RotatedBox = RotatedBox(result, points).also {
        it.styleVersion = styleVersion
        it.centerX = centerX
        it.centerY = centerY
        it.hitRect.set(hitRect)
        it.rotatedRect.set(rotatedRect)
        it.mappedRect.set(mappedRect)
        it.angle = angle
        it.selected = selected
    }

    fun draw(canvas: Canvas, matrix: Matrix, paint: Paint, styles: SelectableItemList) {
        updateGeometry(matrix, styles)

        // The canvas is rotated and the matrix concatenated, so mappedRect, which is in pre-matrix
        // space, lands back on rotatedRect and is tilted by angle. The highlight is drawn beneath
        // the normal outline.
        val rotationSave = canvas.save()
        canvas.rotate(angle, centerX, centerY)
        try {
            val matrixSave = canvas.save()
            canvas.concat(matrix)
            try {
                if (styles.enabled && selected) {
                    canvas.drawRoundRect(mappedRect, styles.cornerRadius, styles.cornerRadius, styles.highlightPaint)
                }
                canvas.drawRoundRect(mappedRect, styles.cornerRadius, styles.cornerRadius, paint)
            } finally {
                // restoreToCount in finally keeps saves balanced even if drawing throws.
                canvas.restoreToCount(matrixSave)
            }
        } finally {
            canvas.restoreToCount(rotationSave)
        }

        // The icon is drawn after both restores, so it stays upright inside hitRect.
        pickDrawable(styles)?.apply {
            bounds = hitRect
            draw(canvas)
        }
    }

    /**
     * This returns the result's own array, the source that updateGeometry maps from, not points.
     */
    @Size(8)
    fun getResultBounds(): FloatArray = result.boundsArray

    fun pickDrawable(styles: SelectableItemList): Drawable? =
        if (styles.enabled) {
            if (selected) styles.selectedIcon else styles.unselectedIcon
        } else {
            // When styles are disabled, the delete icon is shown whatever the selection state.
            styles.deleteIcon
        }

    /**
     * 转换选中状态
     */
    fun toggleSelected() {
        selected = !selected
    }
}
