/*
 * Serves a recoloured bitmap for a ColoringRequest as a Coil fetcher. It tries the disk cache
 * first. On a miss it loads originalModel through the same ImageLoader at exact size in ARGB_8888,
 * renders it through the off-screen GL helper with the request's colour, strength and mean luma,
 * caches it as PNG and returns it. The surface and style are lazy, so only a miss creates them.
 */
package unnamed

import coil3.size.Precision
import coil3.request.bitmapConfig
import coil3.request.SuccessResult
import coil3.request.Options
import coil3.request.ErrorResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.toBitmap
import coil3.asImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.fetch.FetchResult
import coil3.decode.DataSource
import android.graphics.Bitmap
import androidx.compose.ui.graphics.toArgb
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

internal class MakeupFetcher(
    private val cacheConfig: ColoringRequest,
    private val context: Options,
    private val engine: ImageLoader,
    private val surfaceHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val styleHolder: Lazy<ColoringStyle>
) : Fetcher {

    /**
     * The request itself is the lookup key, so without an explicit diskCacheKey a keyer for
     * ColoringRequest must exist.
     */
    private val diskCacheHelper = DiskCacheHelper(
        context,
        engine,
        cacheConfig,
        TAG,
        { "readCache: $cacheConfig from disk cache" }
    )

    override suspend fun fetch(): FetchResult? {
        val cached = diskCacheHelper.readDiskCache()
        if (cached != null) {
            return cached
        }

        val request = ImageRequest.Builder(context.context)
            .data(cacheConfig.originalModel)
            .precision(Precision.EXACT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build()

        val result = engine.execute(request)
        // A failed source load rethrows the loader's own throwable from fetch.
        val bitmap = when (result) {
            is SuccessResult -> result.image.toBitmap()
            is ErrorResult -> throw result.throwable
        }

        val surface = surfaceHelper.value
        val style = styleHolder.value

        val processed = surface.getSafetyResultBitmap(bitmap, style, null, 1) {
            style.setColor(cacheConfig.color.toArgb())
            style.setStrength(cacheConfig.strength)
            style.setMeanLuma(cacheConfig.meanLuma)
        }

        // A null render is reported through failWithMessage and then yields no result.
        if (processed == null) {
            Preconditions.failWithMessage("Failed to generate Coloring bitmap ", cacheConfig.originalModel)
            return null
        }

        // The write's outcome is ignored; caching problems never change the returned image.
        diskCacheHelper.writeDiskCache(processed)

        // Fresh renders report MEMORY, while cache hits report DISK.
        return ImageFetchResult(
            processed.asImage(true),
            false,
            DataSource.MEMORY
        )
    }

    companion object {
        private const val TAG = "MakeupMaterialFetcherFactory"
    }
}
