/*
 * Holds one detected shape: polygon point arrays, a center, a rotated rectangle and a packed
 * colour, parsed from a flat int array by Parser2.parse. transform maps all geometry through a
 * Matrix in place. fillPath turns the geometry into a Path: the polygons, or a rounded rectangle
 * rotated to the rect's angle when there are none. updateBounds derives a square hit and badge
 * area around the center, so it must run before draw and isInBounds give useful results. draw
 * paints the lazily built path, then a numbered NumberDrawable inside that square, and selection
 * is held in Compose state so readers of isSelected see changes.
 */
package com.ralbenex.commont.detection

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorLong
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.core.util.SizeFCompat
import kotlin.math.roundToInt
import unnamed.ColorSource
import unnamed.Preconditions3
import unnamed.RotatedRect2

data class DetectionOutline(
    val type: Int,

    val data: Array<FloatArray>,
    val center: PointF,
    val rotatedRect: RotatedRect2 = RotatedRect2(),
    @ColorLong
    var color: Long,
) {

    /**
     * Built once, on first access, from the geometry at that moment; after transform the cached
     * path changes only if fillPath is called on it again.
     */
    val path by lazy { createPath() }

    /**
     * Copied from DetectionResult.numberDrawableState on the first draw and reused by every later
     * draw of this outline.
     */
    private var drawable: NumberDrawable? = null

    var tag: Any? = null

    private val selected = mutableStateOf(false)

    var isSelected: Boolean
        get() = selected.value
        set(value) {
            selected.value = value
        }

    /**
     * Square filled by updateBounds; until then it is an empty Rect, so isInBounds returns false
     * and the badge has no area.
     */
    private val bounds = Rect()

    companion object Parser2 {
        // Layout: [type, outline count, centerX, centerY, angle, rect centerX, rect centerY, rect
        // width, rect height], then for each outline a point count followed by that many x,y
        // pairs. Angle and rect values are in tenths, so 455 becomes 45.5. Example: [1, 1, 50, 60,
        // 0, 500, 600, 200, 100, 2, 0, 0, 10, 0] gives one outline with points (0,0) and (10,0)
        // and a 20 by 10 rect at (50,60).
        internal fun parse(intArray: IntArray, colorCycle: ColorSource): DetectionOutline? {
            if (intArray.size < 2) {
                Preconditions3.reportError("intArray size must be greater than 2")
                return null
            }
            val type = intArray[0]
            val outlineCount = intArray[1]

            // A non-positive count yields an outline with no points, an empty center, a default
            // RotatedRect2 and a transparent colour, and colorCycle is not advanced.
            if (outlineCount <= 0) {
                return DetectionOutline(
                    type = type, data = arrayOf(), PointF(),
                    color = Color.Transparent.value.toLong(),
                )
            }

            val centerX = intArray[2]
            val centerY = intArray[3]
            val rotation = intArray[4] / 10.0f

            val rotatedCenterX = intArray[5] / 10.0f
            val rotatedCenterY = intArray[6] / 10.0f

            val rotatedWidth = intArray[7] / 10.0f
            val rotatedHeight = intArray[8] / 10.0f

            val rotatedRect = RotatedRect2(
                rotation,
                PointF(rotatedCenterX, rotatedCenterY),
                SizeFCompat(rotatedWidth, rotatedHeight)
            )

            val data = Array(outlineCount) { FloatArray(0) }
            var index = 9
            for (i in 0 until outlineCount) {
                // Each point takes two ints, so a count of 3 reads six values into a FloatArray of
                // length 6.
                val itemLength = intArray[index++] * 2
                val itemData = FloatArray(itemLength)
                for (j in 0 until itemLength) {
                    itemData[j] = intArray[index++].toFloat()
                }
                data[i] = itemData
            }

            return DetectionOutline(
                type,
                data,
                PointF(centerX.toFloat(), centerY.toFloat()),
                rotatedRect,
                colorCycle.nextColor(),
            )
        }
    }

    private fun createPath(): Path {
        val outlinePath = Path()
        fillPath(outlinePath)
        return outlinePath
    }

    /**
     * Maps the center, every polygon array and the rotated rect in place, so calling it twice
     * applies the matrix twice.
     */
    fun transform(matrix: Matrix) {
        val centerX = center.x
        val centerY = center.y

        val screenCenter = floatArrayOf(centerX, centerY)
        matrix.mapPoints(screenCenter)

        center.set(screenCenter[0], screenCenter[1])
        data.forEach {
            matrix.mapPoints(it)
        }

        rotatedRect.transform(matrix)
    }

    /**
     * 判断[x],[y]所在的点是否在多边形内
     */
    fun containsPoint(x: Float, y: Float): Boolean {
        return rotatedRect.containsPoint(x, y)
    }

    /**
     * 判断[x],[y]所在的点是否在[bounds]内
     */
    fun isInBounds(x: Float, y: Float): Boolean {
        return bounds.contains(x.roundToInt(), y.roundToInt())
    }

    /**
     * Only the point arrays and the center decide equality; type, rotatedRect, colour, tag and
     * selection are ignored, and hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DetectionOutline
        if (!data.contentDeepEquals(other.data)) return false
        if (center != other.center) return false
        return true
    }

    override fun hashCode(): Int {
        var result = data.contentDeepHashCode()
        result = 31 * result + center.hashCode()
        return result
    }

    /**
     * 绘制多边形
     * @param canvas 绘制的画布
     * @param paint 绘制的画笔
     */
    fun draw(
        canvas: Canvas,
        paint: Paint,
        result: DetectionResult,
        countIndex: Int
    ) {
        // A specified childOutlineColor from the result overrides this outline's own colour for
        // the path; the badge below always uses the own colour.
        paint.color = (if (result.childOutlineColor == Color.Unspecified) {
            Color(this.color.toULong())
        } else {
            result.childOutlineColor
        }).toArgb()
        canvas.drawPath(path, paint)
        // The badge shows countIndex + 1, so index 0 reads 1, and its stroke is 3 dp divided by
        // defaultScale, e.g. 1.5 dp at scale 2.
        obtainDrawable(result)
            .setCount(countIndex + 1)
            .setColor(Color(color.toULong()))
            .setStrokeWidth(Dp(3f / result.defaultScale))
            .setState(if (isSelected) result.selectedStateIntArray else result.defaultStateIntArray)
        drawable?.bounds = bounds
        drawable?.draw(canvas)
    }

    private fun obtainDrawable(result: DetectionResult): NumberDrawable {
        return drawable ?: result.numberDrawableState
            .copy()
            .also {
                drawable = it
            }
    }

    fun isEmpty(): Boolean {
        return rotatedRect.isEmpty()
    }

    override fun toString(): String {
        return "DetectionOutline(type=$type, data=${data.contentToString()}, center=$center, rotatedRect=$rotatedRect, color=${Color(color.toULong())})"
    }

    /**
     * super.hashCode is Any's identity hash, unlike the content-based hashCode above, so two equal
     * outlines give different strings.
     */
    fun identityHash(): String {
        return super.hashCode().toString()
    }

    fun updateBounds(minSize: Float, maxSize: Float) {
        // The radius is half the rect's shorter side after clamping that side to [minSize,
        // maxSize]; a 40 by 100 rect with limits 24 and 80 gives radius 20, a 40-wide square
        // around center. coerceIn throws if minSize exceeds maxSize.
        val radius = rotatedRect.size.let { minOf(it.width, it.height) }
            .coerceIn(minSize, maxSize) / 2f
        val centerX = center.x
        val centerY = center.y
        val rectF = RectF(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
        rectF.round(bounds)
    }

    fun fillPath(path: Path) {
        // rewind clears the previous contents so the same path can be refilled after transform.
        path.rewind()
        if (data.isEmpty()) {
            // With no polygons, the path is the rect drawn axis-aligned with 10-unit corners, then
            // rotated by angle about the rect center; an angle of 0 skips the rotation.
            if (!rotatedRect.isEmpty()) {
                RectF().apply {
                    set(
                        rotatedRect.center.x - rotatedRect.size.width / 2f,
                        rotatedRect.center.y - rotatedRect.size.height / 2f,
                        rotatedRect.center.x + rotatedRect.size.width / 2f,
                        rotatedRect.center.y + rotatedRect.size.height / 2f
                    )
                    path.addRoundRect(this, 10f, 10f, Path.Direction.CCW)
                }

                if (rotatedRect.angle == 0f) {
                    return
                }

                val matrix = Matrix()
                matrix.setRotate(rotatedRect.angle, rotatedRect.center.x, rotatedRect.center.y)

                path.transform(matrix)
            }
        } else {
            for (datum in data) {
                // Each array is read as x,y pairs: the first pair starts a subpath, and close
                // joins the last point back to it.
                path.moveTo(datum[0], datum[1])
                for (i in 2 until datum.size step 2) {
                    path.lineTo(datum[i], datum[i + 1])
                }
                path.close()
            }
        }
    }
}
