/*
 * Applies a GPUImage filter to a bitmap as a cached image effect. A lookup spec loads its table
 * image with Coil for a GPUImageLookupFilter, while a filter layer builds and updates its own
 * filter. Both paths downscale the input, render through the cache's off-screen GL helper, and
 * store the new filter in the cache for the next createFilter call.
 */
package unnamed

import coil3.imageLoader
import coil3.request.ImageRequest
import coil3.request.bitmapConfig

import coil3.size.Size
import coil3.size.Precision
import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

internal class GpuFilterEffect(
    private val spec: StableLayoutItem,
    private val cache: FilterCache,
) : ImageEffect() {

    /**
     * Computed once at construction, so effects whose specs have equal packedSize share a cache
     * key.
     */
    private val key: String = spec.packedSize.toString()

    override val cacheKey: String get() = key
    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val currentSpec = spec
        return when (currentSpec) {
            is LookupFilterEffect -> {
                // Both branches downscale with scaleToFit(4500), then copy the input's density
                // onto the result so it reports the same density as the input.
                val bmp2 = with(BitmapUtils) { input.scaleToFit(4500) }
                transformWithLookupFilter(bmp2, currentSpec).apply { setDensity(input.density) }
            }

            is FilterLayer<*> -> {
                val bmp2 = with(BitmapUtils) { input.scaleToFit(4500) }
                transformWithGpuFilter(bmp2, currentSpec).apply { setDensity(input.density) }
            }

            else -> {
                // Any spec that is neither a LookupFilterEffect nor a FilterLayer throws
                // IllegalStateException.
                error("Unsupported filter type: $currentSpec")
            }
        }
    }

    private val context: Context get() = cache.context

    /**
     * Shared through the cache's filterRef; when that is null, reads return null and writes are
     * dropped.
     */
    private var filter: GPUImageFilter?
        get() = cache.filterRef?.value
        set(value) {
            cache.filterRef?.value = value
        }

    val filterId: Long get() = spec.packedSize.packed
    private val isEnabled: Boolean get() = spec.measureFlag

    // The filter item's third field marks a paid filter.
    override val isVip: Boolean get() = isEnabled

    private val glHelper: OffScreenGLSurfaceHelper get() = cache.glHelper

    /**
     * Transform [bitmap] with a Gpu Filter which is represented by [FilterLayer].
     */
    private suspend fun <T : GPUImageFilter> transformWithGpuFilter(
        bitmap: Bitmap,
        layer: FilterLayer<T>,
    ): Bitmap {
        // The cached filter, possibly null, goes to createFilter, and the result replaces it
        // before rendering.
        val newFilter: T = layer.createFilter(filter)
            .also { filter = it }

        return glHelper.getSafetyResultBitmap<T>(
            bitmap = bitmap,
            filter = newFilter,
            block = { layer.updateFilter(newFilter) }
        ) ?: error("Failed to transform by GPUImageFilter: $layer")
    }

    /**
     * Transform [bitmap] with a Gpu Filter which is represented by [LookupFilterEffect].
     */
    private suspend fun transformWithLookupFilter(
        bitmap: Bitmap,
        layer: LookupFilterEffect,
    ): Bitmap {
        val bitmapId = layer.drawableRes

        val request = ImageRequest.Builder(context)
            .data(bitmapId)
            // The LUT image is requested at the input bitmap's size in ARGB_8888.
            .size(bitmap.width, bitmap.height)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .precision(Precision.INEXACT)
            .build()
        // The table image becomes a mutable ARGB_8888 bitmap, which the block sets on the lookup
        // filter.
        val inputBitmap = context.imageLoader.execute(request)
            .unwrapSuccess()
            .toBitmapWithSize(config = Bitmap.Config.ARGB_8888, mutable = true)

        // The cast throws ClassCastException if createFilter returns any other filter type.
        val lutFilter = layer.createFilter(filter) as GPUImageLookupFilter
        filter = lutFilter

        return glHelper.getSafetyResultBitmap<GPUImageLookupFilter>(
            bitmap = bitmap,
            filter = lutFilter,
            block = { lutFilter.setBitmap(inputBitmap) }
        ) ?: error("Failed to transform by LookUpFilterEffect: $layer")
    }

}
