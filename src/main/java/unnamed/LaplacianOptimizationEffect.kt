/*
 * Fills a brushed region of an image. buildMask turns path segments into a mask, and scaleToFit
 * shrinks the image and the mask for the injected inpainter. The inpainter's small result then
 * guides ImgProc.laplacianInpaint on a full-size mutable copy. The input bitmap is never written,
 * and failures throw ImgProcEffectException.
 */
package unnamed

import android.graphics.Bitmap
import com.ralbenex.imgproc.ImgProc
import com.ralbenex.imgproc.ImgProcEffectException

/**
 * 周边相似填充
 */
class LaplacianOptimizationEffect(
    private val inpainter: suspend (
        srcBitmap: Bitmap,
        maskBitmap: Bitmap,
    ) -> Bitmap?,
    renderer: BrushMaskRenderer,
    private val keepAlpha: Boolean = true
) : MaskedEffect(renderer, keepAlpha) {

    private val targetSize = 300

    override suspend fun process(bitmap: Bitmap, params: PathSegmentList): Bitmap {
        val maskBitmap = buildMask(bitmap, params)

        val scaleMask = with(BitmapUtils) { maskBitmap.scaleToFit(targetSize) }

        val scaleBiBit = with(BitmapUtils) { bitmap.scaleToFit(targetSize) }
        val optimizationBit = inpainter.invoke(scaleBiBit, scaleMask)

        // 释放缩放产生的临时图
        if (scaleBiBit != bitmap) scaleBiBit.recycle()
        // Recycle only a bitmap that scaleToFit newly created; if it returned the original, that
        // original is still needed below.
        if (scaleMask != maskBitmap) scaleMask.recycle()

        if (optimizationBit == null || optimizationBit.isRecycled) {
            maskBitmap.recycle()
            throw ImgProcEffectException(-1, "OptimizationEffect error")
        }

        Logger3.log("OptimizationEffect ")
        // Bitmap.config can be null, so ARGB_8888 is used in that case; the copy is mutable
        // because laplacianInpaint writes its output into it.
        val config = bitmap.config ?: Bitmap.Config.ARGB_8888
        val outputBitmap = bitmap.copy(config, true)

        val result = ImgProc.laplacianInpaint(
            outputBitmap,
            maskBitmap,
            optimizationBit,
            keepAlpha,
            5,
            6 * 4,
            5,
            6,
            1,
            0.4,
        )

        maskBitmap.recycle()

        // Any non-zero return counts as failure and becomes the exception code, after the
        // unfinished output copy is recycled.
        if (result != 0) {
            outputBitmap.recycle()

            throw ImgProcEffectException(result, "OptimizationEffect error")
        }

        return outputBitmap

    }

    override fun isTimeConsuming(): Boolean {
        return true
    }

    override fun toString(): String {
        return "LAPLACIAN nnf 优化效果"
    }
}
