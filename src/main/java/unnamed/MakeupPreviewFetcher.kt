/*
 * Provides a Coil fetcher that produces a makeup preview image for one material item. fetch checks
 * the disk cache first. On a miss it loads the material's icon through the image loader at exact
 * precision in ARGB_8888, finds face landmarks, then renders makeup with lazily created GPU
 * helpers using the config the provider builds for this material. Rendered previews are written
 * back to the disk cache, while icons without landmarks are returned unprocessed and are not
 * cached.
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
import com.ralbenex.makeup.sdk.config.MakeupConfig
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

internal class MakeupPreviewFetcher<T : MaterialItemData>(
    private val material: T,
    private val host: Options,
    private val processor: ImageLoader,
    private val faceDetector: Lazy<CachedImageFilter>,
    private val glHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val makeupRenderer: Lazy<GpuMakeupFilter>,
    private val configProvider: (T) -> MakeupConfig,
) : Fetcher {

    private val diskCache = DiskCacheHelper(
        host,
        processor,
        material,
        TAG
    ) { "readCache: ${material.id} from disk cache" }

    override suspend fun fetch(): FetchResult {
        diskCache.readDiskCache()?.let { return it }

        val baseBitmap = loadSourceBitmap()
        // Without face landmarks the source bitmap is shown unprocessed
        val landmarks = detectFaces(baseBitmap) ?: return ImageFetchResult(baseBitmap.asImage(true), false, DataSource.MEMORY)
        // The GL helper and renderer are only resolved here, so a cache hit or a face-less icon
        // never creates them.
        val renderer = glHelper.value
        val filter = makeupRenderer.value
        val config = configProvider(material)
        // A null result fails the fetch with an exception rather than falling back to the
        // unprocessed icon.
        val previewBitmap = MakeupProcessor.processMakeup(renderer, filter, baseBitmap, landmarks, config)
            ?: throw RuntimeException("Failed to generate makeup preview ${material.id}")
        diskCache.writeDiskCache(previewBitmap)
        return ImageFetchResult(previewBitmap.asImage(true), false, DataSource.MEMORY)
    }

    private suspend fun loadSourceBitmap(): Bitmap {
        val request = ImageRequest.Builder(host.context)
            .data(material.iconRes)
            .precision(Precision.EXACT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build()
        return when (val result = processor.execute(request)) {
            is SuccessResult -> result.image.toBitmap()
            is ErrorResult -> throw result.throwable
        }
    }

    // Landmarks of the first detected face, or null when detection fails or finds none
    private suspend fun detectFaces(bitmap: Bitmap): FloatArray? {
        // first() throws on an empty face list, and runCatching turns that into null; an empty
        // landmark array is also mapped to null.
        return runCatching { faceDetector.value.detect(host.context, bitmap).getFaceList().first().landmarks }
            .onFailure { LogUtils2.d2(TAG, "detect face failed for ${material.id}: ${it.message}") }
            .getOrNull()?.takeIf { it.isNotEmpty() }
    }

    private companion object {
        private const val TAG = "MakeupMaterialFetcherFactory"
    }
}
