/*
 * Runs a network inpainting step on a bitmap and a stroke mask, on top of StrokeBitmapRenderer.
 * render refuses to proceed while offline and otherwise hands the bitmap and path segments to the
 * base renderer. mergeBitmaps scales the mask and image to the same 1500 bound, sends both to
 * InpaintApi within timeoutMillis, then frees the scaled mask. It trims a result that is just a
 * few pixels larger than the scaled input.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Rect
import unnamed.BitmapUtils.scaleToFit
import com.ralbenex.codeutils.NetworkUtils
import java.net.SocketException

class BackgroundEffect(maskRenderer: BrushMaskRenderer) : StrokeBitmapRenderer(maskRenderer) {
    override suspend fun render(bitmap: Bitmap, segs: PathSegmentList): Bitmap? {
        // This effect needs a network connection
        if (!NetworkUtils.isConnected()) {
            // A SocketException with no message is thrown, so callers see a network failure before
            // any base rendering starts.
            throw SocketException()
        }
        return super.render(bitmap, segs)
    }

    override fun toString(): String {
        return "后台效果"
    }

    override suspend fun mergeBitmaps(bitmap: Bitmap, mask: Bitmap): Bitmap {
        val scaledMask = mask.scaleToFit(1500, true)
        val scaledImage = bitmap.scaleToFit(1500, false)
        val result = InpaintApi.inpaintWithTimeout(
            scaledImage,
            scaledMask,
            timeoutMs = timeoutMillis
        )
        scaledMask.recycle()
        // Crop back to the input size when the result is only a few pixels larger
        if ((result.width - scaledImage.width) in 1..5 || (result.height - scaledImage.height) in 1..5) {
            val cropRect = Rect().apply {
                left = 0
                top = 0
                right = scaledImage.width
                bottom = top + scaledImage.height
            }
            // Guards createBitmap against a crop past the result's edges, e.g. width +3 but height
            // -2 fails this check and skips cropping.
            if (!cropRect.isEmpty && cropRect.left >= 0 && cropRect.top >= 0 && cropRect.right <= result.width && cropRect.bottom <= result.height) {
                var newResult: Bitmap? = null
                try {
                    newResult = Bitmap.createBitmap(
                        result,
                        cropRect.left,
                        cropRect.top,
                        cropRect.width(),
                        cropRect.height()
                    )
                } catch (e: OutOfMemoryError) {
                    LogUtils2.logException(e)
                }
                // If the copy ran out of memory, the uncropped result is returned instead.
                return newResult ?: result

            }
        }
        return result
    }
}
