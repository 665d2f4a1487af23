/*
 * Holds one detection's mask bitmap, its transform and its outlines keyed by int, and answers
 * which type lies under a point. getDetectionType maps the point through the inverse transform,
 * then reads the mask pixel or, without a mask, searches the outlines. preDraw resizes outlines
 * within sizes scaled by defaultScale, then draw renders them.
 */
package com.ralbenex.commont.detection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.annotation.Keep
import androidx.compose.ui.graphics.Color
import com.ralbenex.codeutils.AppUtils
import java.util.HashMap
import kotlin.math.roundToInt
import unnamed.DensityUtils2

@Keep
data class DetectionResult(
        val mask: Bitmap?,
        val transform: Matrix,
        val types: IntArray = intArrayOf(),
        val outlines: HashMap<Int, DetectionOutline> = HashMap(),
        val defaultScale:Float
) {
    constructor(mask: Bitmap?, transform: Matrix,types: IntArray,defaultScale:Float):this(mask,transform,types, HashMap(),defaultScale)
    constructor(mask: Bitmap?, transform: Matrix,defaultScale:Float):this(mask,transform,intArrayOf(), HashMap(),defaultScale)

    /**
     * The result of invert is ignored, so a non-invertible transform leaves this as the identity.
     */
    private val invertTransform: Matrix by lazy {
        Matrix().also {
            transform.invert(it)
        }
    }

    var childOutlineColor: Color = Color.Unspecified

    /**
     * Divided by defaultScale so outlines keep a fixed on-screen size; with defaultScale 2, this
     * is half the pixel size of 18dp.
     */
    val minSize :Float = DensityUtils2.dpToPx(18f)/defaultScale

    val maxSize :Float = DensityUtils2.dpToPx(32f)/defaultScale

    /**
     * Created on first access using the application context.
     */
    val numberDrawableState :NumberDrawable.Builder by lazy {
        NumberDrawable.Builder(AppUtils.getApplication())
    }

   val selectedStateIntArray =  intArrayOf(android.R.attr.state_selected)
   val defaultStateIntArray =  intArrayOf()

    fun draw(canvas: Canvas, paint: Paint,drawSelected:Boolean) {
        // Index follows HashMap iteration order, which need not match key order; selected outlines
        // are skipped unless drawSelected.
        outlines.values.forEachIndexed { index, outline ->
            if (outline.isSelected){
                if (drawSelected){
                    outline.draw(canvas, paint, this, index)
                }
            }else{
                outline.draw(canvas, paint, this, index)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only types and outlines are compared; mask, transform, defaultScale and
        // childOutlineColor are ignored, matching hashCode.
        if (javaClass != other?.javaClass) return false

        other as DetectionResult

        if (!types.contentEquals(other.types)) return false
        if (outlines != other.outlines) return false

        return true
    }

    fun getDetectionType(xPoint: Float, yPoint: Float): Int {
        val points = floatArrayOf(xPoint, yPoint)
        invertTransform.mapPoints(points)
        // A point mapping to (-0.4, 3) rounds to (0, 3) and is inside the mask.
        val x = points[0].roundToInt()
        val y = points[1].roundToInt()

        if (mask == null){
            // Without a mask, the last outline containing the point decides the type
            return outlines.values.lastOrNull{
               // Returns -1 when no outline contains the point.
               it.containsPoint(x.toFloat(), y.toFloat()) }?.type ?: -1
        }

        // With a mask, the result is the pixel's color int, or 0 outside the mask.
        return if (x >= 0 && y >= 0 && x < mask.width && y < mask.height) {
            mask.getPixel(x, y)
        } else {
            0
        }
    }

    override fun hashCode(): Int {
        var result = types.contentHashCode()
        result = 31 * result + outlines.hashCode()
        return result
    }

    /**
     * Returns this so it can be chained, as in result.preDraw().draw(canvas, paint, true).
     */
    fun preDraw():DetectionResult{
        outlines.values.forEach {
            it.updateBounds(minSize,maxSize)
        }
        return this
    }
}
