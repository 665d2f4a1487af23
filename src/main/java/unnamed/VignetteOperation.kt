/*
 * Renders a vignette on a bitmap with a GPUImage filter through an off-screen GL helper, taking
 * the centre, colour, start and end from VignetteParams. A failed render is reported and returned
 * as null.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

class VignetteOperation(
    private val params: VignetteParams
) : BitmapFilterOperation {

    override val name: String get() = "VignetteOperation"

    override suspend fun processOnGl(
        context: Context,
        bitmap: Bitmap,
        helper: OffScreenGLSurfaceHelper
    ): Bitmap? {
        val gpuImage = GPUImageVignetteFilter().apply {
            setVignetteCenter(PointF(params.centerX, params.centerY))
            setVignetteColor(
                floatArrayOf(
                    params.red,
                    params.green,
                    params.blue
                )
            )
            // params.falloff sets the vignette start distance and params.intensity sets the end
            // distance.
            setVignetteStart(params.falloff)
            setVignetteEnd(params.intensity)
        }

        // A null result is logged through ErrorLogger and then passed on to the caller as null.
        return helper.getSafetyResultBitmap(bitmap, gpuImage).let {
            it ?: run {
                ErrorLogger.report("VignetteOperation render failed")
                null
            }
        }
    }
}
