/*
 * Produces a GPU-filtered bitmap for a layout item as a Coil fetcher, checking the image loader's
 * disk cache first. On a cache miss, fetch picks a path by the item's type and loads the base
 * image (plus a lookup image for lookup effects) through the same loader. It runs the filter
 * off-screen through the lazily created surface helper, then writes the result back to disk as a
 * JPEG. The read and write paths share one cache key, and unsupported item types return null with
 * nothing cached.
 */
package unnamed

import coil3.toBitmap
import coil3.request.ErrorResult
import coil3.request.SuccessResult
import coil3.decode.ImageSource
import coil3.asImage
import coil3.request.Options
import coil3.fetch.SourceFetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.size.Precision
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.fetch.FetchResult
import coil3.disk.DiskCache
import coil3.decode.DataSource
import android.graphics.Bitmap
import okio.buffer
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class FilteredImageFetcher(
    private val resourceId: Int,
    private val surfaceHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val source: StableLayoutItem,
    private val config: Options,
    private val cacheProvider: ImageLoader
) : Fetcher {

    /**
     * Falls back to the item's packedSize as text when the request has no disk cache key; being
     * lazy, the read and write paths compute it once and use the same value.
     */
    private val cacheKey by lazy {
        config.diskCacheKey ?: source.packedSize.toString()
    }

    /** 读取磁盘缓存 */
    private fun readDiskCache(): FetchResult? {
        // Returns null when cache reading is disabled or the loader has no disk cache, so fetch
        // goes on to filter the source.
        val diskCache = config.diskCachePolicy.readEnabled.let {
            if (!it) return null // 禁用
            cacheProvider.diskCache
        } ?: return null
        val hit: DiskCache.Snapshot = diskCache.openSnapshot(cacheKey) ?: return null // miss
        return SourceFetchResult(
            source = ImageSource(hit.data, diskCache.fileSystem, cacheKey, {
                hit.close() // final close
            }),
            mimeType = "image/jpeg",
            dataSource = DataSource.DISK
        )
    }

    /** 写入到磁盘 */
    private fun writeDiskCache(p: ImageFetchResult) {
        if (config.diskCachePolicy.writeEnabled) {
            cacheProvider.diskCache?.let { diskCache ->
                var edit: DiskCache.Editor? = null
                try {
                    // If no editor is returned, the method exits without writing anything.
                    edit = diskCache.openEditor(cacheKey) ?: return
                    val bitmap = p.image.toBitmap()
                    diskCache.fileSystem.sink(edit.data).use { fileSink ->
                        fileSink.buffer().outputStream().use {
                            // Quality 100 JPEG, matching the image/jpeg type the read path
                            // reports.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            it.flush()
                        }
                    }
                    // Commits only after both streams have been flushed and closed by use.
                    edit.commit() // success edit
                } catch (e: Exception) {
                    Logger.e("writeToDiskCache fail ", source, e)
                    // Aborting discards the partial entry; errors from abort are ignored, and the
                    // first exception is only logged, so fetch still returns the filtered image.
                    try {
                        edit?.abort()
                    } catch (_: Exception) {
                        // ignore
                    }
                }
            }
        }
    }

    override suspend fun fetch(): FetchResult? {
        // 先读磁盘缓存
        readDiskCache()?.let { return it }
        // 然后查源文件
        val r = try {
            when (val it = source) {
                is LookupFilterEffect -> applyLookupFilter(it)
                is FilterLayer<*> -> applyFilter(it)
                else -> null // not support
            }
        } catch (e: Exception) {
            Logger.e("fetch filter error  ====", source, e)
            // Rethrown after logging so the failure reaches Coil instead of being treated as
            // unsupported.
            throw e
        }
        // 写入磁盘缓存
        if (r != null) {
            writeDiskCache(r)
        }
        return r
    }

    private suspend fun <T : GPUImageFilter> applyFilter(
        layer: FilterLayer<T>
    ): ImageFetchResult? {
        val filter = layer.createFilter(null)
        val bitmap = loadBitmap(resourceId)
        // A null result makes fetch return null and skips the cache write.
        val result = surfaceHelper.value.getSafetyResultBitmap(bitmap, filter) {
            layer.updateFilter(this)
        } ?: return null
        // Marked as not sampled and coming from memory, since the bitmap was just rendered.
        return ImageFetchResult(
            image = result.asImage(),
            isSampled = false,
            dataSource = DataSource.MEMORY
        )
    }

    private suspend fun applyLookupFilter(
        source: LookupFilterEffect
    ): ImageFetchResult? {
        val filter = source.createFilter(null)
        val bitmap = loadBitmap(resourceId)
        // The lookup image is loaded with the same settings and attached to the filter before
        // updateFilter runs inside the render block.
        val drawable = loadBitmap(source.drawableRes)
        val result = surfaceHelper.value.getSafetyResultBitmap(bitmap, filter) {
            setBitmap(drawable)
            source.updateFilter(this)
        } ?: return null
        return ImageFetchResult(
            image = result.asImage(),
            isSampled = false,
            dataSource = DataSource.MEMORY
        )
    }

    private suspend fun loadBitmap(data: Any): Bitmap? {
        // The source and lookup bitmaps are both loaded with these settings: inexact size,
        // ARGB_8888, software (not hardware) bitmaps.
        val request = ImageRequest.Builder(config.context)
            .size(config.size)
            .data(data)
            .precision(Precision.INEXACT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .allowHardware(false)
            .build()
        // An error result is thrown rather than returned, so a failed load goes through fetch's
        // catch block.
        return when (val result = cacheProvider.execute(request)) {
            is SuccessResult -> result.image.toBitmap()
            is ErrorResult -> throw result.throwable
        }
    }

}
