/*
 * Aligns a hair-style mask to a face by its two eye points and draws it over the original mask.
 * Stored eyes live in a width×height space and are scaled to the original mask; template eyes live
 * in the 1200×1600 hair space and are scaled to the style mask. mergeMask computes both on one
 * shared Matrix, each setScale overwriting it, before setEyeToEye replaces it with the final
 * transform.
 */
package com.telsatec.aihair.style.source

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF

import androidx.annotation.Keep

import unnamed.CanvasPool
import unnamed.PaintHelper

@Keep
data class FaceData(
    val width: Int = 0,
    val height: Int = 0,
    val leftEye: PointF = PointF(),
    val rightEye: PointF = PointF(),
) {

    companion object {
        /**
         * 600 is the midpoint of the template eye x values 510 and 690 used in getStyleEye, and
         * 180 is their distance.
         */
        const val eyeProportion_X = 600f
        const val eyeProportion_Y = 544f
        const val eyeDistance = 180f

        const val HairWidth = 1200f
        const val HairHeight = 1600f
    }

    private fun getOrgEye(bitmap: Bitmap, temp: Matrix): Pair<PointF, PointF> {
        val orgLeftEye = PointF()
        val orgRightEye = PointF()
        // Width and height must be nonzero: with isEmpty() true this Float division gives an
        // infinite or NaN scale.
        temp.setScale(bitmap.width.toFloat() / width, bitmap.height.toFloat() / height)
        temp.mapPointF(orgLeftEye, leftEye)
        temp.mapPointF(orgRightEye, rightEye)
        return orgLeftEye to orgRightEye
    }

    private fun getStyleEye(bitmap: Bitmap, temp: Matrix): Pair<PointF, PointF> {
        // Eye positions on the 1200x1600 hair template, scaled to the bitmap size
        val styleLeftEye = PointF(510f, 544f)
        val styleRightEye = PointF(690f, 544f)
        temp.setScale(bitmap.width / 1200f, bitmap.height / 1600f)
        temp.mapPointF(styleLeftEye)
        temp.mapPointF(styleRightEye)
        return styleLeftEye to styleRightEye
    }

    private fun Matrix.mapPointF(dst: PointF, pointF: PointF) {
        val array = floatArrayOf(pointF.x, pointF.y)
        this.mapPoints(array)
        dst.set(array[0], array[1])
    }

    private fun Matrix.mapPointF(pointF: PointF) {
        this.mapPointF(pointF, pointF)
    }

    private fun Matrix.setEyeToEye(src: Pair<PointF, PointF>, dst: Pair<PointF, PointF>): Boolean {
        // Two point pairs give a similarity transform: translation, rotation and a uniform scale
        // that matches the eye distance.
        return setPolyToPoly(
            floatArrayOf(
                src.first.x,
                src.first.y,
                src.second.x,
                src.second.y
            ), 0, floatArrayOf(
                dst.first.x,
                dst.first.y,
                dst.second.x,
                dst.second.y
            ), 0, 2
        )
    }

    fun isEmpty(): Boolean {
        return width == 0 && height == 0
    }

    // Draws the style mask over the original mask, aligned by the eye positions
    suspend fun mergeMask(orgMask: Bitmap, styleMask: Bitmap): Bitmap {
        val temp = Matrix()
        val srcEye = getOrgEye(orgMask, temp)
        val dstEye = getStyleEye(styleMask, temp)

        // Maps style eyes onto original eyes; for example, style eyes 90 px apart and original
        // eyes 120 px apart give a scale of 4/3.
        temp.setEyeToEye(dstEye, srcEye)

        val result = Bitmap.createBitmap(orgMask.width, orgMask.height, Bitmap.Config.ARGB_8888)
        val paint: Paint = PaintHelper.newPaint()
        val canvas: Canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(result)
        canvas.drawBitmap(orgMask, 0f, 0f, paint)
        canvas.drawBitmap(styleMask, temp, paint)
        CanvasPool.recycleCanvas(canvas)
        return result
    }
}
