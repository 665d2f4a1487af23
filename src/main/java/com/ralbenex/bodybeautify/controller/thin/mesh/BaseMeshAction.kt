package com.ralbenex.bodybeautify.controller.thin.mesh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.annotation.Size
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import unnamed.BaseProcessor
import unnamed.ObservableMatrix
import unnamed.WarpMesh

/**
 * A touch action of the thin (mesh warp) page: it edits [getMesh] from touch points given in view
 * space, and draws the warped bitmap with its handles. Touch points reach the mesh through the
 * inverse of the view's draw matrix.
 */
interface BaseMeshAction : Density {

    var radius: Float

    fun onPress(x: Float, y: Float, matrix: ObservableMatrix)

    fun onHover(x: Float, y: Float, matrix: ObservableMatrix)

    fun onDragMove(x: Float, y: Float, matrix: ObservableMatrix)

    fun stopDrag()

    fun onStartDrag()

    fun onEnd()

    fun getSolidStroke(): Stroke

    fun getDashedStroke(): Stroke

    fun getWhiteColor(): Long

    fun getShadowColor(): Long

    fun getStrokeWidth(): Float

    fun getLineColor(): Long

    fun setAlpha(value: Float)

    fun getAlpha(): Float

    fun isActive(): Boolean

    fun getMesh(): WarpMesh

    fun invalidate()

    /** Captures the state to return to; the returned lambda builds the history item. */
    fun snapshot(): () -> BaseProcessor

    @Size(value = 2)
    fun mapPointWith(matrix: Matrix, x: Float, y: Float): FloatArray

    /** Maps a view point to mesh (bitmap) space through the inverse of [matrix]. */
    @Size(value = 2)
    fun mapPoint(matrix: ObservableMatrix, x: Float, y: Float): FloatArray {
        return mapPointWith(matrix.getSnapshot(), x, y)
    }

    /** The x of a point returned by [mapPoint]. */
    fun getDistanceOf(points: FloatArray): Float = points[0]

    /** The y of a point returned by [mapPoint]. */
    fun getRadiusOf(points: FloatArray): Float = points[1]

    /** Maps a packed size (width, height) through [matrix], as vectors. */
    @Size(value = 2)
    fun transformSize(matrix: Matrix, srcSize: Long): Long {
        val vectors = floatArrayOf(Float.fromBits((srcSize shr 32).toInt()), 0f, 0f, Float.fromBits(srcSize.toInt()))
        matrix.mapVectors(vectors)
        val w = kotlin.math.hypot(vectors[0], vectors[1])
        val h = kotlin.math.hypot(vectors[2], vectors[3])
        return (w.toRawBits().toLong() shl 32) or (h.toRawBits().toLong() and 0xffffffffL)
    }

    /** [transformSize] from view to mesh space. */
    @Size(value = 2)
    fun transformSizeBy(matrix: ObservableMatrix, srcSize: Long): Long {
        return transformSize(matrix.getSnapshot(), srcSize)
    }

    /**
     * A brush handle at (centerX, centerY): a shadow ring under a white ring, solid for the big
     * (start) handle and dashed for the small one. Its size is the circle's radius (the freeze
     * brush passes half its stroke width to get a circle of that radius).
     */
    fun drawHandle(
        drawScope: DrawScope,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        big: Boolean,
        alpha: Float
    ) {
        val center = Offset(centerX, centerY)
        val radius = diameter
        val stroke = if (big) getSolidStroke() else getDashedStroke()
        drawScope.drawCircle(
            color = Color(getShadowColor().toULong()),
            radius = radius,
            center = center,
            alpha = alpha,
            style = Stroke(width = stroke.width + getStrokeWidth() * 2, pathEffect = stroke.pathEffect)
        )
        drawScope.drawCircle(
            color = Color(getWhiteColor().toULong()),
            radius = radius,
            center = center,
            alpha = alpha,
            style = stroke
        )
    }

    /** The bitmap warped by the mesh, drawn straight onto [canvas]. */
    fun drawCanvasOverlay(canvas: Canvas, bitmap: Bitmap, paint: Paint) {
        val mesh = getMesh()
        canvas.drawBitmapMesh(bitmap, mesh.meshWidth, mesh.meshHeight, mesh.points, 0, null, 0, paint)
    }

    fun drawBitmapOverlay(drawScope: DrawScope, bitmap: Bitmap, paint: Paint) {
        drawCanvasOverlay(drawScope.drawContext.canvas.nativeCanvas, bitmap, paint)
    }

    /** The warped bitmap drawn through the view's [matrix]. */
    fun drawMeshOverlay(drawScope: DrawScope, bitmap: Bitmap, matrix: Matrix, paint: Paint) {
        val canvas = drawScope.drawContext.canvas.nativeCanvas
        val count = canvas.save()
        try {
            canvas.concat(matrix)
            drawBitmapOverlay(drawScope, bitmap, paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    fun drawMeshWithHandles(drawScope: DrawScope, bitmap: Bitmap, matrix: ObservableMatrix, paint: Paint)
}
