package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.newphotofix.controller.optimization.filter.OffScreenBlendFilter
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * The optimization step of the photo-fix page: replays [parameter] (type and strength) on the
 * full-size bitmap through the type's filter, the way PhotoOptimizer renders the preview. A type
 * without a filter, or a filter its strength leaves inactive, keeps the bitmap.
 */
class OptimizationOperation(private val parameter: PhotoOptimizer.OptimizationParameter) : BitmapFilterOperation {
    override val name: String
        get() = "OptimizationOperation"

    override suspend fun processOnGl(context: Context, bitmap: Bitmap, helper: OffScreenGLSurfaceHelper): Bitmap? {
        val filter = PhotoOptimizer.createFilter(parameter.type) ?: return bitmap
        filter.setStrength(parameter.strength)
        if (!filter.isActive()) return bitmap
        if (filter is OffScreenBlendFilter) {
            filter.applyToBitmap(helper, bitmap)
        }
        return helper.getSafetyResultBitmap(bitmap, filter.filter)
    }
}
