/*
 * Renders a preset's filter adjustments onto a bitmap and returns the result as an image-loader
 * fetch result, backed by the loader's disk cache. fetch returns a cache hit before creating the
 * lazy filter chain and GL surface. On a miss it renders into a pooled scratch bitmap, gives that
 * bitmap back to the pool if it went unused, and saves the result as PNG under the same key.
 */
package unnamed

import coil3.decode.ImageSource
import coil3.getExtra
import coil3.asImage
import coil3.request.Options
import coil3.fetch.SourceFetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.ImageLoader
import coil3.fetch.FetchResult
import coil3.disk.DiskCache
import coil3.decode.DataSource
import okio.buffer
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

class BitmapFilterProcessor(
    private val params: Preset,
    private val inputBitmap: Bitmap?,
    private val surface: Lazy<OffScreenGLSurfaceHelper>,
    private val filterChain: Lazy<AdjustFilterGroup>,
    private val diskCacheProvider: ImageLoader,
    private val request: Options,
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        // The bitmap passed through the request's extras takes precedence over the constructor's
        // inputBitmap; with neither, fetch reports the failure and yields null.
        val bitmap = request.getExtra(BitmapKeys.BITMAP_KEY) ?: run {
            inputBitmap
        } ?: run {
            Preconditions.fail("inputBitmap is null")
            return null
        }

        // An explicit key on the request wins; otherwise the loader's key components derive one
        // from the preset and options, and this same key serves both the read and the later write.
        val diskCacheKey = request.diskCacheKey ?: diskCacheProvider.components.key(params, request)
        val diskCache = diskCacheProvider.diskCache

        // Returning here on a hit means the two Lazy values below are never initialized, so no
        // filter chain or GL surface is built for cached results.
        readDiskCache(diskCache, diskCacheKey)?.let { return it }
        val filterChain = filterChain.value
        val surfaceHelper = surface.value
        val dirtyBitmap = Glide.get(request.context)
            .bitmapPool.getDirty(bitmap.width, bitmap.height, bitmap.config)

        val outputBitmap = surfaceHelper.getSafetyResultBitmap(bitmap, filterChain, dirtyBitmap) {
            // The chain is reset before each render so values from an earlier preset do not
            // linger; then every parameter pair and every HSL triple is applied.
            filterChain.reset()
            params.data.forEach {
                filterChain.setParameter(it.first, it.second)
            }
            params.hslData.forEach {
                filterChain.setHslAdjustment(it.first, it.second, it.third)
            }
        }

        // Give the scratch bitmap back to the pool unless it became the result.
        if (outputBitmap !== dirtyBitmap && !dirtyBitmap.isRecycled) {
            Glide.get(request.context).bitmapPool.put(dirtyBitmap)
        }

        if (outputBitmap != null) {
            writeDiskCache(diskCache, diskCacheKey, outputBitmap)
            return ImageFetchResult(
                image = outputBitmap.asImage(),
                isSampled = false,
                dataSource = DataSource.MEMORY
            )
        } else {
            Preconditions.fail("outputBitmap is null")
        }
        return null
    }


    /**
     * On a hit the snapshot is passed into ImageSource along with the file system and key, so it
     * stays open for decoding; it is closed here only when an exception is thrown.
     */
    private fun readDiskCache(diskCache: DiskCache?, diskCacheKey: String?): FetchResult? {
        if (request.diskCachePolicy.readEnabled && diskCache != null && diskCacheKey != null) {
            var snapshot: DiskCache.Snapshot? = null
            try {
                snapshot = diskCache.openSnapshot(diskCacheKey)
                if (snapshot != null) {
                    return SourceFetchResult(
                        source = snapshot.data?.let {
                            ImageSource(
                                it,
                                diskCache.fileSystem,
                                diskCacheKey,
                                snapshot
                            )
                        } ?: return null,
                        mimeType = null,
                        dataSource = DataSource.DISK
                    )
                }
            } catch (ex: Exception) {
                snapshot?.close()
            }
        }
        return null
    }

    private fun writeDiskCache(
        diskCache: DiskCache?,
        diskCacheKey: String?,
        bitmap: Bitmap
    ) {
        if (request.diskCachePolicy.writeEnabled && diskCache != null && diskCacheKey != null) {
            var editor: DiskCache.Editor? = null
            try {
                editor = diskCache.openEditor(diskCacheKey)
                if (editor != null) {
                    // With mustCreate false, an existing data file may be written over; use closes
                    // the sink before commit runs.
                    diskCache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                        bitmap.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            sink.outputStream()
                        )
                        sink.flush()
                    }
                    editor.commit()
                }
            } catch (ex: Exception) {
                // Any failure aborts the edit so no partial entry is committed; errors from abort
                // are ignored and nothing reaches fetch.
                try {
                    editor?.abort()
                } catch (ignored: Exception) {
                }
            }
        }
    }


}
