/*
 * Applies one GPU image filter to a bitmap through an off-screen GL helper, using the name the
 * supplied namer gives the filter as the cache key.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/** GPU转换 */
internal class GpuFilterTransform<T : GPUImageFilter>(
    private val helper: OffScreenGLSurfaceHelper,
    private val filter: T,
    filterNamer: (T) -> String,
) : BitmapTransformation2() {
    private val filterName = filterNamer(filter)

    override fun cacheKey(): String = filterName

    override suspend fun transform(bitmap: Bitmap, size: SizeData): Bitmap {
        // A null result throws IllegalStateException.
        return helper.getSafetyResultBitmap(bitmap, filter) ?: error("transform failed")
    }
}
