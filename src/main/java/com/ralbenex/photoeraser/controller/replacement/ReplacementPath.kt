/*
 * Holds an erasable or fillable shape as a local-space path plus a transform matrix, and handles
 * its drawing, hit testing and corner handles. One of two renderers is active at a time, chosen by
 * setMode, and applyPath, buildOutline, drawContent, draw and containsPoint all go through that
 * active renderer. The shape is loaded by setStrokePath (from a fresh stroke) or updateContent
 * (from given size, path and matrix), then moved by onDelta. Each of these ends in markDirty,
 * which recomputes the handle radius and bumps revision. reset3 returns the shape to the empty
 * state that setStrokePath requires.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import unnamed.CornerPath
import unnamed.ImageTransform2
import unnamed.LogUtils2
import unnamed.Logger3
import unnamed.ObservableMatrix
import unnamed.TransformElement
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Size and matrix come from ImageTransform2, and the class also serves as a Density by delegating
 * to densityProvider, so dp values convert with that density.
 */
class ReplacementPath (
    val densityProvider: Density,
    fillRenderer: BlurRenderer.ConstantState,
    width: Int = 0,
    height: Int = 0,
    matrix: Matrix = Matrix(),
): ImageTransform2(width, height, matrix),
    ObservableMatrix.DeltaListener, Density by densityProvider, TransformElement {

    companion object {
        const val MODE_DEFAULT = 0
    }

    /**
     * Setting the same value does nothing, so revision changes only on a real flip.
     */
    var isMirrored: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            revision++
        }
    private var mode: Int = 0
    /**
     * Starts at Int.MIN_VALUE and reset3 puts it back there; markDirty and mirroring bump it, so
     * callers can compare it to detect changes.
     */
    var revision: Int = Int.MIN_VALUE
        private set

    var color = Color.parseColor("#FF3D73FF")
    var scale: Float = 1f
        private set

    /**
     * Handle radius in local coordinates, kept equal to pointRadius on screen by markDirty.
     */
    private var radius = 0f
    var cornerTopLeft = Offset.Unspecified
    var cornerTopRight = Offset.Unspecified
    var cornerBottomLeft = Offset.Unspecified
    var cornerBottomRight = Offset.Unspecified

    private val erasePath = StrokeEraseRenderer(fillRenderer)
    private val fillPath = OutlineRenderer(fillRenderer)
    /**
     * Active renderer: erasePath when mode is MODE_DEFAULT, fillPath otherwise.
     */
    private var lastPath: BlurRenderer = erasePath
    private val pointRadius = 1.5.dp.toPx()

    override val type: Int
        get() = 4

    fun applyPath(path: Path) {
        lastPath.updatePath(path)
    }

    /**
     * Takes the min and max over the four points written by fillCornerPoint, giving their
     * axis-aligned box; starting at ±Float.MAX_VALUE means the first point always replaces them.
     */
    fun computeBounds(bounds: RectF) {
        val tempPoint = PointF()

        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = -Float.MAX_VALUE
        var bottom = -Float.MAX_VALUE

        arrayOf(0, 1, 2, 3).forEach {
            fillCornerPoint(it, tempPoint)
            left = left.coerceAtMost(tempPoint.x)
            top = top.coerceAtMost(tempPoint.y)
            right = right.coerceAtLeast(tempPoint.x)
            bottom = bottom.coerceAtLeast(tempPoint.y)
        }
        bounds.set(left, top, right, bottom)
    }



    fun getStrokeWidth(): Float = erasePath.strokeWidth

    val isEmpty: Boolean get() = width == 0 || height == 0

    val isNotEmpty: Boolean get() = !isEmpty
    

    /**
     * Writes into the shared scratchPointValues buffer, so it overwrites whatever an earlier call
     * left there.
     */
    fun mapPoint(matrix: Matrix, tempPoint: Offset): Offset {
        val values = scratchPointValues
        values[0] = tempPoint.x
        values[1] = tempPoint.y
        matrix.mapPoints(values)

        return Offset(values[0], values[1])
    }


    /**
     * 如果点到线段 AB 的垂足点 C 未落在线段上，C 只可能落在 A 或 B 上。此时，AC 或 BC 的长度就是点 P 到线段 AB 的最短距离。
    如果点 C 在线段 AB 上，点 P 到 AB 的最短距离为 PC
     */
    fun distanceToEdge(tapX: Float, tapY: Float): Float {
        // Finds the corner nearest the tap, then measures only the two edges that meet at it,
        // treating index i as joined to (i+1)%4 and (i+3)%4. For a square with getPoint giving
        // (0,0),(10,0),(10,10),(0,10) and a tap at (5,1), corner 0 is nearest at about 5.1, edge
        // 0–1 gives 1, and 1 is returned.
        var closestCornerIndex = 0
        val tapPosition = Offset(tapX, tapY)
        var closestDistance = Float.MAX_VALUE
        // 距离最近的顶点
        for (i in 0 until 4) {
            val distance = distanceTo(getPoint(i),tapX, tapY)
            if (distance < closestDistance) {
                closestDistance = distance
                closestCornerIndex = i
            }
        }
        val r = (closestCornerIndex + 1) % 4


        val l = if (closestCornerIndex == 0) {
            3
        }else {
            closestCornerIndex -1
        }

        val leftPoint = getPoint(l)
        val midPoint = getPoint(closestCornerIndex)
        val rightPoint = getPoint(r)


        val leftPointDistance = computeEdgeDistance(tapPosition, leftPoint, midPoint)
        val rightPointPointDistance = computeEdgeDistance(tapPosition, midPoint, rightPoint)

        return leftPointDistance.coerceAtMost(closestDistance).coerceAtMost(rightPointPointDistance)
    }

    // 点到线段AB的最短距离
     fun computeEdgeDistance(
        tapPosition: Offset,
        preVex: Offset,
        nextVex: Offset
    ): Float {

        //只需要把AB放到X轴上，P到AB的最短距离就和点在x轴上的投影P'是在多长
        // 先计算出t = arctan((d-c)/(b-a)
         val x = nextVex.x - preVex.x
        // Rotating by minus the angle of AB lays AB along the x axis, so the perpendicular
        // distance becomes a plain y difference. Example: A(0,0), B(0,10), P(3,5) gives 90°; after
        // rotating, A is (0,0), B is (10,0) and P is (5,-3), so the result is 3.
        val y = nextVex.y - preVex.y
        val t = atan2(y, x)
        val mdegree = Math.toDegrees(t.toDouble())
        scratchMatrix.setRotate(-mdegree.toFloat())

        // 把A B 和P 绕原点转动t度
        val touchPoint = mapPoint(scratchMatrix, tapPosition)
        // nextPoint holds the rotated A (preVex) and preVexPosition the rotated B (nextVex); the
        // comparisons below rely on this order.
        val nextPoint = mapPoint(scratchMatrix, preVex)
        val preVexPosition = mapPoint(scratchMatrix,nextVex)

        //P' 点落在了 A点左侧
        if (touchPoint.x < nextPoint.x) {
            return distanceTo(touchPoint, nextPoint.x, nextPoint.y)
        }else if(touchPoint.x > preVexPosition.x){
            // p' 点发生的偏移
            return distanceTo(touchPoint, preVexPosition.x, preVexPosition.y)
        }else {
            // The projection falls between A and B, so the distance is the vertical gap to the
            // now-horizontal segment.
            return  abs(touchPoint.y - nextPoint.y)
        }
    }

    fun distanceTo(point: Offset, x:Float, y:Float) : Float {
        return hypot((point.x - x).toDouble(), (point.y - y).toDouble()).toFloat()
    }

    /**
     * Clears both renderers, not only the active one, and zero size makes isEmpty true, which
     * setStrokePath requires before it accepts a new stroke.
     */
    fun reset3() {
        erasePath.invalidate()
        fillPath.invalidate()
        setSize(0, 0)
        revision = Int.MIN_VALUE
        cornerTopLeft = Offset.Unspecified
        cornerTopRight = Offset.Unspecified
        cornerBottomLeft = Offset.Unspecified
        cornerBottomRight = Offset.Unspecified
    }

    fun updateContent(
        size: IntSize, path: Path, strokeWidth: Float, scale: Float,
        matrix: Matrix,
    ) {
        // Any empty size or path, or a stroke width or scale that is zero or negative, clears the
        // whole shape instead of storing part of it.
        if (size == IntSize.Zero || path.isEmpty || strokeWidth <= 0 || scale <= 0) {
            reset3()
            return
        }
        setSize(size.width, size.height)
        lastPath.buildOutline(path)
        this.matrix.set(matrix)
        setStrokeWidth(strokeWidth)
        this.scale = scale
        // Runs last, so the handle radius is computed from the newly set matrix.
        markDirty()
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        val isContains = super.containsPoint(x, y)
        if (!isContains) {
            return false
        }

        // drawContent mirrors about the horizontal centre (x becomes width − x), so the same flip
        // is applied to the point before asking the path.
        if (isMirrored) {
            // 左右镜像处理
            scratchPointValues[0] = width - scratchPointValues[0]
        }

        LogUtils2.logPoint(scratchPointValues[0],scratchPointValues[1])
        // Reads the point from scratchPointValues as the base check left it, so nothing may use
        // that buffer between these steps.
        return lastPath.contains(scratchPointValues[0], scratchPointValues[1])
    }

    fun setCorners(topLeft: Offset,topRight :Offset, bottomLeft :Offset,bottomRight : Offset) {
        cornerTopLeft = topLeft
        cornerTopRight = topRight
        cornerBottomLeft = bottomLeft
        cornerBottomRight = bottomRight
    }

    /**
     * Leaving a mode invalidates the renderer being left, and an unchanged mode returns early
     * without invalidating anything.
     */
    fun setMode(value: Int) {
        if (mode == value) {
            return
        }
        mode = value
        lastPath = if (mode == MODE_DEFAULT) {
            fillPath.invalidate()
            erasePath
        } else {
            erasePath.invalidate()
            fillPath
        }
    }

    private fun setStrokeWidth(strokeWidth: Float) {
        erasePath.strokeWidth = strokeWidth
    }

    /**
     * Post-concatenating the delta applies the same change the observed matrix went through; an
     * empty shape ignores it.
     */
    override fun onDelta(oldMatrix: Matrix, newMatrix: Matrix, delta: Matrix) {
        if (isEmpty) {
            return
        }

        matrix.postConcat(delta)
        markDirty()
    }

    /**
     * Indices 2 and 3 are swapped relative to getCornerOffset, and distanceToEdge treats
     * consecutive indices as neighbours. Any other index logs a warning and yields Offset.Zero.
     */
    override fun getPoint(i: Int): Offset {
        return when(i) {
             0 -> getCornerOffset(0)
             1 -> getCornerOffset(1)
             3 -> getCornerOffset(2)
             2 -> getCornerOffset(3)
           else -> {
               Logger3.warn("index:", i)
               Offset.Zero
           }

         }
    }

    override fun accept(other: TransformElement): Boolean {
        return super<TransformElement>.accept(other)
    }

    override fun markDirty() {
        super.markDirty()
        // 取反矩阵 标准化点的数值
        matrix.invert(scratchMatrix)
        // Mapping the screen radius through the inverse matrix keeps handles the same size on
        // screen: if the matrix scales by 2, the local radius is half of 1.5dp in pixels.
        radius = scratchMatrix.mapRadius(pointRadius)
        revision++
    }


    /**
     * Hit test by the base class alone, without the mirror flip or the path check done in
     * containsPoint.
     */
    fun hitTestBase(x: Float, y: Float) = super.containsPoint(x, y)


    fun buildOutline(transform: Matrix): Path {
        val path = Path()
        lastPath.transformPath(transform,path)
        return path
    }

    /** The shape's path as it was built, in its own coordinates, into [out]. */
    fun getPath(out: Path) {
        lastPath.transformPath(Matrix(), out)
    }

    /**
     * Always reads fillPath, whichever renderer is active.
     */
    fun buildFillOutline(size: Float, transform: Matrix): Path {
        val path = Path()
        fillPath.getOutlinePath(size).transform(transform, path)
        return path
    }

    fun copyTo(path: ReplacementPath) {
        path.setSize(width, height)
        path.matrix.set(matrix)
        path.setStrokeWidth(getStrokeWidth())
        path.scale = scale
        // setMode runs before the renderers are copied, so the target may invalidate one of them
        // before it receives this shape's state.
        path.setMode(mode)
        path.cornerTopLeft = cornerTopLeft
        path.cornerBottomRight = cornerBottomRight
        path.cornerTopRight = cornerTopRight
        path.cornerBottomLeft = cornerBottomLeft
        erasePath.copyTo(path.erasePath)
        fillPath.copyTo(path.fillPath)

        // Recomputes the target's radius from its copied matrix and bumps its revision.
        path.markDirty()
    }

    fun drawContent(
        composeCanvas: Canvas, color: Int, alpha: Float,
        scale: Float, blendMode: Int,
    ) {
        val transform = matrix

        // Restoring to the saved count in finally undoes the concat and mirror even if drawing
        // throws.
        val count = composeCanvas.save()
        composeCanvas.concat(transform)

        try {
            if (isMirrored) {
                composeCanvas.scale(-1f, 1f, width / 2f, height / 2f)
            }
            lastPath.drawPath(composeCanvas, color, alpha, scale, blendMode)
        } finally {
            composeCanvas.restoreToCount(count)
        }
    }

    fun draw(composeCanvas: Canvas) {
        val transform = matrix

        val count = composeCanvas.save()
        composeCanvas.concat(transform)

        try {
            if (isMirrored) {
                composeCanvas.scale(-1f, 1f, width / 2f, height / 2f)
            }
            lastPath.drawBorder(composeCanvas, color, radius)
        } finally {
            composeCanvas.restoreToCount(count)
        }
    }

    /**
     * Visits only specified corners, each mapped to screen space. Mirroring flips the transform
     * about the local centre and swaps the roles of top-left and bottom-left, so the order stays
     * first left, top-right, second left, bottom-right.
     */
    fun forEachPoint(action: (Offset) -> Unit) {
        val transform = if (isMirrored) {
            scratchMatrix.set(matrix)
            scratchMatrix.preScale(-1f,1f, width / 2f, height / 2f)
            scratchMatrix
        } else {
            matrix
        }

        if (isMirrored) {
            if (cornerBottomLeft.isSpecified)
                action(mapPoint(transform, cornerBottomLeft))
        } else {
            if (cornerTopLeft.isSpecified)
                action(mapPoint(transform, cornerTopLeft))
        }

        if (cornerTopRight.isSpecified)
            action(mapPoint(transform, cornerTopRight))



        if (isMirrored) {
            if (cornerTopLeft.isSpecified)
                action(mapPoint(transform, cornerTopLeft))
        } else {
            if (cornerBottomLeft.isSpecified)
                action(mapPoint(transform, cornerBottomLeft))
        }

        if (cornerBottomRight.isSpecified)
            action(mapPoint(transform, cornerBottomRight))
    }


    fun setStrokePath(
        scale: Float,
        pathL: Path,
        paint: Paint
    ) : Boolean {
        // Accepts only a non-empty path on an empty shape; an already sized shape is never
        // overwritten here.
        if (pathL.isEmpty) {
            return false
        }
        if (isNotEmpty) {
            return false
        }
        this.scale = scale

        val path = Path()
        // Works on a copy, so the caller's path is never offset.
        path.set(pathL)

        // The bounds grow by half the stroke on each side so the whole stroke fits. Example: path
        // bounds (100,50)–(200,150) with stroke 20 become (90,40)–(210,160), giving size 120×120
        // and offset (−90,−40).
        val bounds = RectF()
        // 获取路径的边界框
        path.computeBounds(bounds, true)
        // 更新图片边界信息
        bounds.inset(-paint.strokeWidth/2, -paint.strokeWidth/2)

        //重新设置笔刷的宽度
        setStrokeWidth(paint.strokeWidth)


        val w = bounds.width().roundToInt()
        val h = bounds.height().roundToInt()
        setSize(w, h)

        val offsetX = -bounds.left
        val offsetY = -bounds.top
        // 偏移截取范围
        path.offset(offsetX, offsetY)


        // Corner handles come from the path's extreme points, moved into local space and pushed
        // outward by half the stroke: left point further left, top point up, right point right,
        // bottom point down.
        if (pathL is CornerPath) {
            val cornerPath = pathL

            cornerTopLeft = cornerPath.leftPoint()+ Offset(offsetX - getStrokeWidth()/2, offsetY)
            cornerTopRight = cornerPath.topPoint() + Offset(offsetX, offsetY - getStrokeWidth()/2)
            cornerBottomLeft = cornerPath.rightPoint()+ Offset(offsetX + getStrokeWidth()/2, offsetY)
            cornerBottomRight = cornerPath.bottomPoint() +  Offset(offsetX, offsetY + getStrokeWidth()/2)
        }


        //初始化左顶点坐标
        matrix.setTranslate(-offsetX, -offsetY)

        lastPath.buildOutline(path)
        markDirty()
        return true
    }
}
