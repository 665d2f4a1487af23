package unnamed

import android.graphics.Bitmap
import com.ralbenex.imgproc.ImgProcEffectException

/**
 * An inpainting effect: fills the area the user brushed over (the strokes of [renderer]) on a copy
 * of the source bitmap.
 */
abstract class BaseEffect(val renderer: BrushMaskRenderer) {

    /** The source's pixels inside the brushed strokes, on a new bitmap; the source is kept. */
    fun applyMask(srcBitmap: Bitmap, pathSegmentList: PathSegmentList): Bitmap =
        renderer.applyMask(srcBitmap.copy(srcBitmap.config ?: Bitmap.Config.ARGB_8888, true), pathSegmentList)

    /** Inpaints [inputBitmap] in place where [maskBitmap] has coverage; 0 on success. */
    open fun inpaint(inputBitmap: Bitmap, maskBitmap: Bitmap): Int =
        throw UnsupportedOperationException("$this does not inpaint")

    open suspend fun process(srcBitmap: Bitmap, pathSegmentList: PathSegmentList): Bitmap {
        val mask = applyMask(srcBitmap, pathSegmentList)
        val result = srcBitmap.copy(srcBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        val code = inpaint(result, mask)
        mask.recycle()
        if (code != 0) {
            result.recycle()
            throw ImgProcEffectException(code, "$this error")
        }
        return result
    }

    // Holds nothing native by default; model-backed effects close their model here.
    open fun release() = Unit
}
