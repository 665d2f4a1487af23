package com.ralbenex.photoeraser.controller.watermark

import android.graphics.Matrix
import android.graphics.PointF
import unnamed.WatermarkDrawCallback
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * One watermark on the canvas: a [width] x [height] box placed by [matrix] (translation, scale,
 * rotation, mirroring). Its icons sit on the box's corners; it asks [callback] to redraw, to add
 * a copy and to remove it.
 */
class WatermarkDraw(
    private val callback: WatermarkDrawCallback,
    val width: Float,
    val height: Float,
) {
    val matrix = Matrix()
    private val values = FloatArray(9)
    private val point = FloatArray(2)

    /** The box's rotation in degrees. */
    fun rotation(): Float {
        matrix.getValues(values)
        return Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
    }

    fun getScale(): Float {
        matrix.getValues(values)
        return hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
    }

    /** Corner [position] (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) in view coordinates. */
    fun computeIconPosition(position: Int, out: PointF) {
        point[0] = if (position == 1 || position == 3) width else 0f
        point[1] = if (position >= 2) height else 0f
        matrix.mapPoints(point)
        out.set(point[0], point[1])
    }

    fun refresh() {
        callback.invalidate()
    }

    /** Flips the box about its centre: left-right, or top-bottom when [vertical]. */
    @JvmOverloads
    fun mirror(vertical: Boolean = false) {
        point[0] = width / 2f
        point[1] = height / 2f
        matrix.mapPoints(point)
        if (vertical) matrix.postScale(1f, -1f, point[0], point[1]) else matrix.postScale(-1f, 1f, point[0], point[1])
        refresh()
    }

    fun delete() {
        callback.delete(this)
    }

    /** Hands the view a copy placed a little down and right of this one. */
    fun duplicate() {
        val copy = WatermarkDraw(callback, width, height)
        copy.matrix.set(matrix)
        copy.matrix.postTranslate(DUPLICATE_OFFSET, DUPLICATE_OFFSET)
        callback.onWatermarkDraw(copy)
    }

    private companion object {
        const val DUPLICATE_OFFSET = 40f
    }
}
