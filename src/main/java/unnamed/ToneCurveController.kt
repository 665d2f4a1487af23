/*
 * Renders tone curves onto a bitmap on an off-screen GL surface. Each call builds a fresh
 * tone-curve filter from the four point arrays given at construction, which are the red, green,
 * blue and composite RGB curves.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter

/**
 * @Description: 明暗调整
 */
class ToneCurveController(
    private val redPoints: Array<PointF>,
    private val greenPoints: Array<PointF>,
    private val bluePoints: Array<PointF>,
    private val rgbPoints: Array<PointF>
) : BitmapFilterOperation {

    override val name: String get() = "ToneCurveController"

    override suspend fun processOnGl(context: Context, bitmap: Bitmap, helper: OffScreenGLSurfaceHelper): Bitmap? {
        val filter = GPUImageToneCurveFilter().apply {
            setRedControlPoints(redPoints)
            setGreenControlPoints(greenPoints)
            setBlueControlPoints(bluePoints)
            setRgbCompositeControlPoints(rgbPoints)
        }

        // The helper renders the bitmap through the filter; a null result is reported and returned
        // as null rather than thrown.
        return helper.getSafetyResultBitmap(bitmap, filter) ?: run {
            ErrorLogger.report("ToneCurveOperation render failed")
            null
        }
    }
}
