/*
 * Draws an image for the perspective correction preview, with an optional blurred version and a
 * translucent overlay color. generateBlurAsync blurs the proxied layer's bitmap on a background
 * dispatcher and stores the result on the main thread. draw uses the blurred path only while that
 * bitmap exists and isEnabled is true; otherwise it draws the original with the overlay over the
 * clip region. With a clipRect, the blurred path draws the blurred content at half alpha plus the
 * overlay in the region clipped by CanvasUtils.clipCanvas, then draws the original inside
 * canvas.clipRect. All layer drawing goes through renderer when one is set, handing it
 * ContentLayer or BlurBitmapLayer; without one the drawable draws those itself. recycleBlurBitmap
 * drops the bitmap, which sends draw back to the overlay path.
 */
package com.ralbenex.commont.render.correction

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withSave
import com.google.android.renderscript.Toolkit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import unnamed.BaseDrawProxy
import unnamed.BitmapLayer
import unnamed.CanvasUtils
import unnamed.ImageWrapper
import unnamed.LogUtils2

class CorrectionBlurDrawable(drawContext: ImageWrapper) : BaseDrawProxy(drawContext) {
    private val contentLayerLazy = lazy { ContentLayer(this) }
    private val blurLayerLazy = lazy { BlurBitmapLayer(this) }
    /**
     * Set on the caller's paint only around the half-alpha blurred draw, then cleared so later
     * draws with the same paint are not softened.
     */
    private val blurMaskFilter = BlurMaskFilter(25f, BlurMaskFilter.Blur.NORMAL)

    private var blurBitmap: Bitmap? = null
    /**
     * The leading 0x99 is the alpha, so the overlay is partly see-through.
     */
    private var overlayColor = "#99F2F2F2".toColorInt()

    var renderer: LayerRenderer? = null
    var isEnabled = true
    var clipRect: RectF? = null

    fun getContentLayer(): ContentLayer {
        return contentLayerLazy.value
    }

    fun getBlurLayer(): BlurBitmapLayer {
        return blurLayerLazy.value
    }

    override fun draw(canvas: Canvas, matrix: Matrix, paint: Paint?) {
        // The overlay path is taken when no blur exists yet, when generation failed, or when the
        // drawable is disabled.
        if (blurBitmap == null || !isEnabled) {
            drawOverlay(canvas, matrix, paint)
            return
        }

        drawBlurredCorrection(canvas, matrix, paint)
    }

    private fun drawBlurredCorrection(
        canvas: Canvas,
        matrix: Matrix,
        paint: Paint?
    ) {
        if (blurBitmap == null) {
            return
        }

        val actualClipRect = clipRect
        if (actualClipRect != null) {
            //在模糊区域绘制透明蒙层
            canvas.withSave {
                CanvasUtils.clipCanvas(canvas, actualClipRect)
                // With a null paint nothing is drawn here but the overlay color.
                paint?.maskFilter = blurMaskFilter
                if (paint != null) {
                    // For a paint alpha of 255 the layers are drawn with alpha 128 (127.5
                    // rounded), and 255 is restored afterwards.
                    withPaintAlpha(paint, 0.5f) {
                        drawLayers(canvas, matrix, it, false)
                    }
                }
                paint?.maskFilter = null
                canvas.drawColor(overlayColor)
            }
            //在非模糊区域绘制正常图片
            canvas.withSave {
                // Second pass: the unblurred original, inside the clip rectangle itself.
                canvas.clipRect(actualClipRect)
                drawLayers(canvas, matrix, paint, true)
            }
        } else {
            drawLayers(canvas, matrix, paint, false)
        }
    }

    private fun drawOverlay(
        canvas: Canvas,
        matrix: Matrix,
        paint: Paint?
    ) {
        // The original goes down first so the overlay color is painted over it.
        drawLayers(canvas, matrix, paint, true)

        val actualClipRect = clipRect
        if (actualClipRect != null) {
            canvas.withSave {
                CanvasUtils.clipCanvas(canvas, actualClipRect)
                canvas.drawColor(overlayColor)
            }
        }
    }

    private fun drawLayers(
        canvas: Canvas,
        matrix: Matrix,
        paint: Paint?,
        showOriginal: Boolean
    ) {
        val actualLayer = this.renderer
        if (actualLayer != null) {
            actualLayer.draw(
                canvas,
                matrix,
                paint,
                if (showOriginal) getContentLayer() else getBlurLayer()
            )
        } else {
            if (showOriginal) {
                // super.draw is the base proxy's own drawing of the original image.
                super.draw(canvas, matrix, paint)
            } else {
                blurBitmap?.let {
                    canvas.drawBitmap(it, matrix, paint)
                }
            }
        }
    }

    suspend fun generateBlurAsync() {
        // 添加模糊效果，确保在UI线程中执行
        withContext(Dispatchers.Main) {
            blurBitmap = try {
                withContext(Dispatchers.Default) {
                    createBlurredBitmap()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogUtils2.e2("CorrectionDraw",
                    "Failed to generate blur bitmap, reason: ${e.message}",
                    "This may cause the perspective correction preview to not show blur effect when adjusting angles."
                    , e)
                null
            }
            LogUtils2.d2("CorrectionDraw", "Blur bitmap generated, size = ${blurBitmap?.width}x${blurBitmap?.height}", blurBitmap)
        }
    }

    private fun createBlurredBitmap(): Bitmap {
        // A layer that is not a BitmapLayer throws here, and generateBlurAsync catches and
        // logs it. A radius of 25 is the largest Toolkit.blur accepts.
        val source = (layer as BitmapLayer).getBitmap()
        val result = Toolkit.blur(source, 25)
        return result
    }

    fun recycleBlurBitmap() {
        // The field is cleared before recycle, so draw and BlurBitmapLayer, which read the field,
        // stop using the bitmap.
        val bitmapToRecycle = blurBitmap
        blurBitmap = null
        bitmapToRecycle?.recycle()
    }

    /**
     * Gives ContentLayer, a separate nested class, access to the superclass draw, which it cannot
     * call directly.
     */
    private fun drawBase(canvas: Canvas, matrix: Matrix, paint: Paint?){
        super.draw(canvas, matrix, paint)
    }

    /**
     * A null paint is passed through unchanged; the finally block restores the alpha even if block
     * throws.
     */
    private inline fun withPaintAlpha(
        paint: Paint?,
        factor: Float,
        block: (Paint?) -> Unit
    ) {
        if (paint == null) {
            block(paint)
            return
        }

        val originalAlpha = paint.alpha
        paint.alpha = (originalAlpha * factor).roundToInt()
            .coerceIn(0, 255)
        try {
            block(paint)
        } finally {
            paint.alpha = originalAlpha
        }
    }

    interface LayerRenderer {
        fun draw(
            canvas: Canvas,
            matrix: Matrix,
            paint: Paint?,
            contentLayer: LayerDrawer
        )

        fun interface LayerDrawer {
            fun draw(canvas: Canvas, matrix: Matrix, paint: Paint?)
        }
    }

    class ContentLayer(private val owner: CorrectionBlurDrawable) : LayerRenderer.LayerDrawer {
        override fun draw(canvas: Canvas, matrix: Matrix, paint: Paint?) {
            owner.drawBase(canvas, matrix, paint)
        }
    }

    class BlurBitmapLayer(private val owner: CorrectionBlurDrawable) : LayerRenderer.LayerDrawer {
        override fun draw(canvas: Canvas, matrix: Matrix, paint: Paint?) {
            // The field is read on each draw, so after recycleBlurBitmap this draws nothing.
            val bitmap = owner.blurBitmap
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, paint)
            }
        }
    }
}
