/*
 * Builds an output bitmap by filling a background and then drawing a source image on top of it
 * through a position matrix. Parameter carries the source-space size, a target aspect ratio, the
 * image position and the background choice. Its derived dstSize is the output frame, measured in
 * source-space units. Both render methods scale that frame by the ratio of the source bitmap's
 * width to srcSize, fill the background, and then draw the source last so it sits above the fill.
 * renderBitmap picks the fill from the Parameter's background and may suspend to decode it, while
 * renderToBitmap takes a ready bitmap or a plain color.
 */
package com.ralbenex.newphotofix.controller.background

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.roundToIntSize
import androidx.compose.ui.unit.toSize
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withScale
import com.ralbenex.codeutils.AppUtils
import kotlin.math.max
import kotlin.math.roundToInt
import unnamed.AnimationState2
import unnamed.BackgroundContent
import unnamed.CachedBitmapLoader
import unnamed.ColorBackground
import unnamed.CustomColorContent
import unnamed.ImageBackground
import unnamed.StabilityBase2
import unnamed.LogUtils2

internal class BackgroundRenderer {
    companion object {
        // Largest size with the aspect ratio of [proportion] that fits centered inside [srcSize].
        fun scaleToFit(srcSize: IntSize, proportion: IntSize): IntSize {
            // A zero proportion means there is no aspect constraint, so the frame stays the full
            // source size.
            if (proportion == IntSize.Zero) {
                return srcSize
            }

            val proRf = RectF(
                0f, 0f,
                proportion.width.toFloat(), proportion.height.toFloat()
            )

            val srcRf = RectF(
                0f, 0f,
                srcSize.width.toFloat(), srcSize.height.toFloat()
            )
            val matrix = Matrix()
            // CENTER applies one uniform scale, the smaller of the two axis ratios, and centers
            // the result; for srcSize 1000x500 and proportion 1x1 the mapped rect is 500x500.
            matrix.setRectToRect(proRf, srcRf, Matrix.ScaleToFit.CENTER)
            matrix.mapRect(proRf)
            return IntSize(proRf.width().roundToInt(), proRf.height().roundToInt())

        }
    }

    /**
     * Fills the whole canvas according to the background's concrete type. When no image can be
     * produced, the method returns with nothing drawn, so the output keeps transparent pixels
     * behind the source.
     */
    private suspend fun drawBackground(
        canvas: Canvas, size: IntSize, background: StabilityBase2, paint: Paint
    ) {
        when (background) {
            is ColorBackground -> {
                val color = background.color.toArgb()
                canvas.drawColor(color)
            }

            is ImageBackground -> {
                val imageSource = background.source
                // The longest side of the output is passed as the decode bound.
                val bitmap = imageSource.decode(max(size.width, size.height))
                if (bitmap == null) {
                    LogUtils2.error("bitmap is null:", background, " ,imageSource=", imageSource)
                    return
                }
                drawCroppedBitmap(canvas, size, bitmap, paint)
            }

            is CustomColorContent -> {
                canvas.drawColor(background.colorValue.toArgb())
            }

            is BackgroundContent -> {
                val context = AppUtils.getApplication()
                val cacheLoader = CachedBitmapLoader(context)
                // A null load returns without logging, unlike the ImageBackground case.
                val bitmap: Bitmap = cacheLoader.loadBitmapWithCache(background.backgroundBean) ?: return
                drawCroppedBitmap(canvas, size, bitmap, paint)
            }
        }
    }

    private fun drawCroppedBitmap(
        canvas: Canvas, size: IntSize, bitmap: Bitmap, paint: Paint
    ) {
        // Crop picks one uniform factor, the larger of the two axis ratios, so the bitmap covers
        // the whole area and any overflow falls outside the canvas.
        val scaleFactor = ContentScale.Crop.computeScaleFactor(
            Size(bitmap.width.toFloat(), bitmap.height.toFloat()),
            size.toSize()
        )

        // These offsets center the unscaled bitmap, and the scale below pivots on the bitmap's own
        // center so it stays centered. For a 100x50 bitmap into 200x200 the factor is 4 and the
        // offset is (50,75), so the scaled image spans x from -100 to 300 and y from 0 to 200,
        // filling the canvas.
        val offsetX = (size.width - bitmap.width) / 2f
        val offsetY = (size.height - bitmap.height) / 2f

        // The identity scale serves only to save and restore the canvas around the block, so its
        // translate and scale do not carry over to the later source draw.
        canvas.withScale(1f, 1f, 0f, 0f) {
            val translateX = offsetX
            val translateY = offsetY
            translate(translateX, translateY)
            scale(
                scaleFactor.scaleX,
                scaleFactor.scaleY,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }
    }


    private fun drawScaledBitmap(
        canvas: Canvas,
        bitmap: Bitmap,
        scale: Float,
        size: IntSize,
        imagePosition: AnimationState2,
        paint: Paint
    ) {
        val matrix = Matrix()
        AnimationState2.writeMatrix(
            matrix = matrix,
            state = imagePosition,
            size = size,
        )
        // Since source.width equals scale times srcSize.width, pre-scaling by 1/scale maps source
        // pixels into srcSize units, where the written matrix applies. The post-scale then maps
        // the result back up to output pixels.
        matrix.preScale(1f / scale, 1f / scale)
        matrix.postScale(scale, scale)
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    data class Parameter(

        val srcSize: IntSize = IntSize.Zero,
        val proportion: IntSize = IntSize.Zero,
        val imagePosition: AnimationState2,
        val background: StabilityBase2

    ) {
        /**
         * Recomputed from srcSize and proportion on every access.
         */
        val dstSize: IntSize
            get() {
                return scaleToFit(srcSize, proportion)
            }
    }

    suspend fun renderBitmap(
        source: Bitmap, parameter: Parameter
    ): Bitmap? {
        val dstSize = parameter.dstSize
        // A srcSize of zero width also gives a zero-width dstSize, so this check keeps the width
        // division below from dividing by zero.
        if (dstSize.width <= 0 || dstSize.height <= 0) {
            LogUtils2.error(
                "dstSize is invalid:",
                dstSize.toString(),
                " ,param=",
                parameter,
            )
            return null
        }

        // Example: a source 2000 pixels wide with a srcSize 1000 wide gives a scale of 2, so a
        // 500x500 dstSize becomes a 1000x1000 output.
        val scale = source.width / parameter.srcSize.width.toFloat()
        val finalSize = (dstSize.toSize() * scale).roundToIntSize()

        val result: Bitmap = createBitmap(finalSize.width, finalSize.height)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // The background is drawn before the source so that the source ends up on top.
        drawBackground(canvas, finalSize, parameter.background, paint)

        drawScaledBitmap(
            bitmap = source,
            canvas = canvas,
            scale = scale,
            size = parameter.srcSize,
            imagePosition = parameter.imagePosition,
            paint = paint,
        )
        return result
    }


    /**
     * Same pipeline as renderBitmap but without suspension; the fill comes from bgBitmap when one
     * is given, and otherwise from customColorValue.
     */
    fun renderToBitmap(
        source: Bitmap,
        param: Parameter,
        customColorValue: Color,
        bgBitmap: Bitmap?
    ): Bitmap? {
        val dstSize = param.dstSize
        if (dstSize.width <= 0 || dstSize.height <= 0) {
            LogUtils2.error(
                "dstSize is invalid:",
                dstSize.toString(),
                " ,param=",
                param,
            )
            return null
        }

        val scale = source.width / param.srcSize.width.toFloat()
        val finalSize = (dstSize.toSize() * scale).roundToIntSize()

        val result: Bitmap = createBitmap(finalSize.width, finalSize.height)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // A background bitmap is cropped to cover the whole output, the same way drawBackground
        // handles its image cases.
        if (bgBitmap != null) {
            drawCroppedBitmap(
                canvas = canvas, size = finalSize, bitmap = bgBitmap, paint = paint
            )
        } else {
            canvas.drawColor(customColorValue.toArgb())
        }

        drawScaledBitmap(
            bitmap = source,
            canvas = canvas,
            scale = scale,
            size = param.srcSize,
            imagePosition = param.imagePosition,
            paint = paint,
        )
        return result
    }

}
