/*
 * Drives a brush-style mesh warp: touch callbacks record a press point and the current pointer,
 * and each drag move maps both through the view matrix and hands them to warpArea, which shifts
 * nearby mesh vertices along the drag vector. The flags started (set on press, cleared by the
 * first move or onEnd) and active (set by onStartDrag, cleared by stopDrag) decide which handles
 * drawMeshWithHandles paints. Every state change calls the invalidate callback to request a
 * redraw. snapshot copies the vertex array into a pooled buffer and defers building the processor,
 * which returns the buffer to the pool.
 */
package com.ralbenex.bodybeautify.controller.thin.mesh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.annotation.Size
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.util.Pools
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import unnamed.ObservableMatrix
import unnamed.WarpMesh
import unnamed.BaseProcessor
import unnamed.MeshSnapshot

/**
 * Delegating Density makes the dp.toPx calls in the stroke fields use the density passed here,
 * evaluated once at construction.
 */
class ClassicalMeshAction(
    private val mesh: WarpMesh,
    density: Density,
    private val invalidateCallback: () -> Unit,
) : BaseMeshAction, Density by density {

    override var radius: Float = 0f
        set(value) {
            // Setting the same radius again triggers no redraw.
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    var active: Boolean = false

    var started: Boolean = false

    private val solidStroke = Stroke(width = 2.dp.toPx())

    private val dashedStroke = Stroke(
        width = 2.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 10f), 0f)
    )

    private val whiteColor = Color.White.value.toLong()

    private val shadowColor = Color.Black.copy(alpha = 0.32f).value.toLong()

    private val strokeWidth = 1.dp.toPx()

    private val lineColor = Color.White.value.toLong()

    private var alpha = 1f

    /**
     * 拖动起点
     */
    var startOffset = Offset.Unspecified

    /**
     * 拖动终点
     */
    var endOffset = Offset.Unspecified

    /**
     * Created on first use by obtainPoints or releasePoints; holds at most five spare vertex
     * buffers.
     */
    private val pool by lazy { createPool() }

    /**
     * Shared output buffer of mapPointWith, overwritten on every call.
     */
    private val scratchPoints = FloatArray(2)

    override fun onPress(x: Float, y: Float, matrix: ObservableMatrix) {
        started = true
        startOffset = Offset(x, y)
        mesh.clearName()
        invalidate()
    }

    override fun onHover(x: Float, y: Float, matrix: ObservableMatrix) {
        endOffset = Offset(x, y)
        invalidate()
    }

    override fun onDragMove(x: Float, y: Float, matrix: ObservableMatrix) {
        endOffset = Offset(x, y)
        // Once the first move arrives, drawMeshWithHandles no longer draws the end handle or the
        // connecting line, because both depend on started.
        started = false
        // startOffset is not advanced here, so each move warps by the whole vector from the press
        // point to the current pointer; an unspecified start (a drag with no press) or a
        // zero-length vector skips the warp.
        if (startOffset != Offset.Unspecified && startOffset != endOffset) {
            // mapPoint may return a shared buffer, so read the start point before mapping the end point
            val startPoints = mapPoint(matrix, startOffset.x, startOffset.y)
            val smx = getDistanceOf(startPoints)
            val smy = getRadiusOf(startPoints)
            val endPoints = mapPoint(matrix, endOffset.x, endOffset.y)
            // The radius passed is the brush radius mapped through the current matrix; warpArea
            // also reads the unmapped radius property to get their ratio.
            warpArea(
                smx,
                smy,
                getDistanceOf(endPoints),
                getRadiusOf(endPoints),
                matrix.getSnapshot().mapRadius(radius)
            )
        }
        invalidate()
    }

    override fun stopDrag() {
        active = false
        invalidate()
    }

    override fun onStartDrag() {
        active = true
        // A drag that was not preceded by onPress clears the start, so onDragMove will not warp.
        if (started.not()) {
            startOffset = Offset.Unspecified
        }
        invalidate()
    }

    override fun onEnd() {
        started = false
        invalidate()
    }

    override fun getSolidStroke(): Stroke {
        return solidStroke
    }

    override fun getDashedStroke(): Stroke {
        return dashedStroke
    }

    override fun getWhiteColor(): Long {
        return whiteColor
    }

    override fun getShadowColor(): Long {
        return shadowColor
    }

    override fun getStrokeWidth(): Float {
        return strokeWidth
    }

    override fun getLineColor(): Long {
        return lineColor
    }

    override fun setAlpha(value: Float) {
        alpha = value
    }

    override fun getAlpha(): Float {
        return alpha
    }

    override fun isActive(): Boolean {
        return active
    }

    override fun getMesh(): WarpMesh {
        return mesh
    }

    override fun invalidate() {
        // 通知刷新渲染画面
        invalidateCallback()
    }

    /**
     * The vertex copy and the changed flag are taken now, while getBodyMesh is read only when the
     * lambda runs; the lambda should be invoked exactly once, because it releases the buffer back
     * to the pool.
     */
    override fun snapshot(): () -> BaseProcessor {
        val points = obtainPoints()
        val changed = mesh.isChanged()
        mesh.points.copyInto(points)
        return {
            val snapshot =
                MeshSnapshot.create(mesh.getBodyMesh(), points, changed)
            releasePoints(points)
            snapshot
        }
    }

    fun obtainPoints(len: Int = mesh.points.size): FloatArray {
        val points = pool.acquire()
        // A pooled array that is too short is dropped and a new one allocated; a longer one is
        // reused, and copyInto fills only its leading part.
        return if (points == null || points.size < len) {
            FloatArray(len)
        } else {
            points
        }
    }

    fun releasePoints(pts: FloatArray) {
        // Arrays shorter than the current vertex array are not pooled, so obtainPoints never hands
        // back an undersized buffer from here.
        if (pts.size >= mesh.points.size) {
            pool.release(pts)
        }
    }

    private fun createPool(): Pools.SynchronizedPool<FloatArray> {
        return Pools.SynchronizedPool(5)
    }

    fun warpArea(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        iradius: Float
    ) {

        if (startX == endX && startY == endY) {
            return
        }
        // r2 is the squared brush radius; vertices at or beyond it stay put.
        val r2 = iradius * iradius

        // Falloff radius shrinks as the drag grows: for a 1000x800 image, a drag of 100 and scale
        // 1 give (1000 - 100) / 8 = 112.5, but never less than 2 * iradius.
        val areaRadius = mesh.bitmapWidth.let {
            // by image or mesh size
            val width = mesh.bitmapWidth
            val height = mesh.bitmapHeight
            // by force radius
            val scale = radius / iradius
            val new = (
                // max side
                    max(width, height)
                        // start <-> end
                        - hypot((startX - endX), (startY - endY)) * scale * scale
                    ) / 8f
            return@let max(new, 2 * iradius)
        }
        val r3 = areaRadius * areaRadius

        // mesh relative
        val line = getMesh().meshWidth
        val row = getMesh().meshHeight

        // The brush box around the start is converted from bitmap coordinates to mesh columns and
        // rows, and clamped so the border vertices at index 0 and at meshWidth or meshHeight are
        // never moved.
        val minX = max(
            1,
            ((startX - iradius) / mesh.bitmapWidth * line)
                .toInt()
        )
        val maxX = min(
            line - 1,
            ((startX + iradius) / mesh.bitmapWidth * line)
                .toInt() + 1
        )
        val minY = max(
            1,
            ((startY - iradius) / mesh.bitmapHeight * row)
                .toInt()
        )
        val maxY = min(
            row - 1,
            ((startY + iradius) / mesh.bitmapHeight * row)
                .toInt() + 1
        )

        if (minY > maxY) {
            return
        }

        for (y in minY..maxY) {
            for (x in minX..maxX) {
                val px = getMesh().getX(x, y)
                val py = getMesh().getY(x, y)

                // Vertices inside the clip region are left where they are.
                if (mesh.isInsideClip(px, py)) {
                    continue
                }

                val dr = (px - startX) * (px - startX) + (py - startY) * (py - startY)

                // only points inside the brush circle are moved
                if (dr >= r2) continue

                // Weight d = ((r2 - dr) / (r2 - dr + r3))^2 falls to 0 at the brush edge. Since r3
                // >= 4 * r2, d is at most 1/25; e.g. iradius 10, areaRadius 20, dr 0 gives 10000 /
                // 500^2 = 0.04, so the centre vertex moves 4% of the drag.
                val a = r2 - dr + r3
                val b = (r2 - dr) * (r2 - dr)
                val d = b / (a.pow(2))
                val shiftX = d * (endX - startX)
                val shiftY = d * (endY - startY)

                // Moved vertices are clamped to the bitmap rectangle so the mesh cannot leave the
                // image.
                val newX = (px + shiftX).coerceIn(0f, mesh.bitmapWidth.toFloat())
                val newY = (py + shiftY).coerceIn(0f, mesh.bitmapHeight.toFloat())

                getMesh().movePoint(x, y, newX, newY)
            }
        }
    }

    /**
     * Callers must read the result before the next call, as the same array is returned each time.
     */
    override fun mapPointWith(matrix: Matrix, x: Float, y: Float): FloatArray {
        scratchPoints[0] = x
        scratchPoints[1] = y
        matrix.mapPoints(scratchPoints)
        return scratchPoints
    }

    @Size(value = 2)
    override fun transformSize(matrix: Matrix, srcSize: Long): Long {
        return super.transformSize(matrix, srcSize)
    }

    @Size(value = 2)
    override fun transformSizeBy(matrix: ObservableMatrix, srcSize: Long): Long {
        return super.transformSizeBy(matrix, srcSize)
    }

    override fun drawHandle(
        drawScope: DrawScope,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        big: Boolean,
        alpha: Float
    ) {
        super.drawHandle(drawScope, centerX, centerY, diameter, big, alpha)
    }

    @Size(value = 2)
    override fun mapPoint(matrix: ObservableMatrix, x: Float, y: Float): FloatArray {
        return super.mapPoint(matrix, x, y)
    }

    override fun getDistanceOf(points: FloatArray): Float {
        return super.getDistanceOf(points)
    }

    override fun getRadiusOf(points: FloatArray): Float {
        return super.getRadiusOf(points)
    }

    override fun drawMeshOverlay(
        drawScope: DrawScope,
        bitmap: Bitmap,
        matrix: Matrix,
        paint: Paint
    ) {
        super.drawMeshOverlay(drawScope, bitmap, matrix, paint)
    }

    override fun drawBitmapOverlay(drawScope: DrawScope, bitmap: Bitmap, paint: Paint) {
        super.drawBitmapOverlay(drawScope, bitmap, paint)
    }

    override fun drawCanvasOverlay(canvas: Canvas, bitmap: Bitmap, paint: Paint) {
        super.drawCanvasOverlay(canvas, bitmap, paint)
    }

    override fun drawMeshWithHandles(
        drawScope: DrawScope,
        bitmap: Bitmap,
        matrix: ObservableMatrix,
        paint: Paint
    ) {
        drawMeshOverlay(
            drawScope = drawScope,
            bitmap = bitmap,
            matrix = matrix,
            paint = paint
        )

        // Handles show while a drag is active or a press has not yet moved; a missing offset falls
        // back to the canvas centre.
        if (active || started) {
            // 绘制起点手柄
            val startOffset = if (startOffset.isUnspecified) {
                drawScope.center
            } else {
                startOffset
            }
            val dragging = started
            // While pressed the handle is fully opaque; otherwise the alpha set through setAlpha
            // applies.
            val alpha = if (dragging) {
                1f
            } else {
                alpha
            }

            drawHandle(
                drawScope = drawScope,
                centerX = startOffset.x,
                centerY = startOffset.y,
                diameter = radius,
                big = true,
                alpha = alpha
            )

            if (dragging) {
                val endOffset = if (endOffset.isUnspecified) {
                    drawScope.center
                } else {
                    endOffset
                }
                drawHandle(
                    drawScope = drawScope,
                    centerX = endOffset.x,
                    centerY = endOffset.y,
                    diameter = radius,
                    big = false,
                    alpha = alpha
                )
                // The line colour is stored as the packed Color value and converted back to a
                // Color here.
                drawScope.drawLine(
                    color = Color(getLineColor().toULong()),
                    strokeWidth = getStrokeWidth(),
                    start = startOffset,
                    end = endOffset
                )
            }
        }
    }

}
