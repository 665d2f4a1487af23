/*
 * Runs an inner effect on a downscaled copy of the bitmap, then blends that small result back into
 * a full-size copy of the source with ImgProc.laplacianInpaint, under a mask built from the path
 * parameters. The path parameters are scaled by the same ratio so they line up with the smaller
 * bitmap. The temporary bitmaps and parameter copies are freed before returning.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import com.ralbenex.imgproc.ImgProc
import com.ralbenex.imgproc.ImgProcEffectException

@Deprecated(replaceWith = ReplaceWith("OptimizationEffect"), message = "use OptimizationWrapperEffect")
class OptimizationEffect(
    val innerEffect: EffectProcessor,
    maskGray: BrushMaskRenderer,
    private val preferRegionSmaller: Boolean = true,
) : MaskedEffect(maskGray, preferRegionSmaller) {
    private val maxSize = 300

    override suspend fun process(
        source: Bitmap,
        sourceParams: PathSegmentList
    ): Bitmap {
        val larger = source
        val smaller = with(BitmapUtils) { larger.scaleToFit(maxSize) }
        // When scaleToFit hands back the same instance, the parameters are reused as they are;
        // otherwise they are scaled per axis, e.g. 1200x900 shrunk to 300x225 gives 0.25 on both
        // axes.
        val effectParams = if (smaller === larger) sourceParams else {
            sourceParams.transform(Matrix().apply {
                setScale(smaller.width.toFloat() /larger.width,smaller.height.toFloat() /larger.height)
            })
        }

        // The result may be null or already recycled, which is checked below, after the
        // temporaries have been freed.
        val result = innerEffect.coroutineProcess(smaller, effectParams)
        if (smaller !== larger) {
            smaller.recycle()
        }
        // Only the scaled copy is cleared, because buildMask still needs the caller's sourceParams
        // at full size.
        if (effectParams !== sourceParams) {
            effectParams.clear()
        }
        if (result == null || result.isRecycled) {
            throw ImgProcEffectException(-1, "OptimizationEffect error")
        }

        Logger3.debug("OptimizationEffect base :${innerEffect}")

        // The returned bitmap is this mutable copy, not the source; its config falls back to
        // ARGB_8888 when source.config is null.
        val retBitmap = source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
        val mask = buildMask(source, sourceParams)
        // smallBitmap, maskBitmap, resultBitmap, edgeProtect, binarysize, dilatesize, gaussRadius,
        // pyrstep, minicycle, repsilon
        val retValue = ImgProc.laplacianInpaint(
            retBitmap,
            mask,
            result,
            this@OptimizationEffect.preferRegionSmaller,
            5,
            24,
            5,
            6,
            1,
            0.4
        )
        mask.recycle()
        // A nonzero native return code means failure: the copy is recycled and the code is carried
        // in the exception.
        if (retValue != 0) {
            retBitmap.recycle()
            throw ImgProcEffectException(retValue, "OptimizationEffect error")
        } else {
            return retBitmap
        }
    }
}
