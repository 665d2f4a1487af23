/*
 * Produces a tinted icon bitmap for Coil. fetch first tries the disk cache under a key taken from
 * the request or from the loader's key components, and returns the stored PNG if one is found.
 * Otherwise it loads a fixed drawable through the injected ImageLoader as a software ARGB_8888
 * bitmap. It passes that bitmap, a blank target of the same size and the color from options to
 * Toolkit.stain, then stores the target as a PNG and returns it. The disk cache comes from the
 * singleton loader, while the drawable load runs on the injected loader.
 */
package unnamed

import coil3.request.SuccessResult
import android.graphics.Bitmap
import androidx.compose.ui.graphics.toArgb
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.disk.DiskCache
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.fetch.SourceFetchResult
import coil3.request.ImageRequest
import coil3.request.Options
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.size.Precision
import com.ralbenex.commont.R
import com.google.android.renderscript.Toolkit
import okio.buffer

class CachedImageFetcher(
    private val options: TimedIconSpec,
    private val components: ImageLoader,
    private val request: Options
): Fetcher
{
    // Resolved on first use from the app-wide singleton loader, not from the injected one. It may
    // be null, which both cache helpers treat as no caching.
    val diskCache by lazy { SingletonImageLoader.get(request.context).diskCache }
    override suspend fun fetch(): FetchResult? {
        // A null key disables both the cache read and the write below, so every call then renders
        // the image again.
        val cacheKey = request.diskCacheKey ?: components.components.key(options,request)
        if (cacheKey != null && request.diskCachePolicy.readEnabled) {
            val cached = loadFromDiskCache(diskCache, cacheKey)
            if (cached != null) return cached
        }
        val imageRequest = run {
            // Hardware bitmaps are turned off and ARGB_8888 is forced so the decoded pixels can be
            // read in memory by the Toolkit call.
            ImageRequest.Builder(request.context)
                .data(R.drawable.ic_hair)
                .precision(Precision.INEXACT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .allowHardware(false)
                .build()
        }
        // The cast throws if the inner load does not succeed, so a failed load surfaces as an
        // exception from fetch.
        val rawResult = components.execute(imageRequest) as SuccessResult
        val sourceBitmap = rawResult.toBitmapArgb(null, null, false)
        val targetBitmap = Bitmap.createBitmap(
            sourceBitmap.width,
            sourceBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        // targetBitmap starts blank and is the bitmap that is cached and returned. sourceBitmap is
        // only passed in here.
        Toolkit.stain(sourceBitmap, targetBitmap, options.colorValue().toArgb())
        
        // 写入磁盘缓存
        if (cacheKey != null && request.diskCachePolicy.writeEnabled) {
            writeToDiskCache(diskCache, cacheKey, targetBitmap)
        }
        
        return ImageFetchResult(
            image = targetBitmap.asImage(),
            isSampled = false,
            dataSource = DataSource.MEMORY
        )
    }

    // Returns null when there is no cache or no entry. The snapshot is handed to ImageSource as
    // its closeable so it stays open until decoding finishes. The PNG MIME type matches the format
    // writeToDiskCache uses.
    private fun loadFromDiskCache(diskCache: DiskCache?, cacheKey: String): FetchResult? {
        if (diskCache == null) return null
        val snapshot = diskCache.openSnapshot(cacheKey) ?: return null
        return SourceFetchResult(
            source = ImageSource(
                file = snapshot.data,
                fileSystem = diskCache.fileSystem,
                diskCacheKey = cacheKey,
                closeable = snapshot  // 确保读取完成后释放
            ),
            mimeType = "image/png",
            dataSource = DataSource.DISK
        )
    }

    // Every failure is swallowed, so a cache write never fails the fetch. A null editor means the
    // entry cannot be edited right now, and the write is skipped.
    fun writeToDiskCache(diskCache: DiskCache?, cacheKey: String, bitmap: Bitmap) {
        if (diskCache == null) return
        try {
            val editor = diskCache.openEditor(cacheKey) ?: return
            try {
                diskCache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                    val stream = sink.outputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,stream)
                    stream.flush()
                }
                // Commit runs only after use has closed the sink, so the entry is published with
                // the full PNG. On any exception, abort discards the partial file instead.
                editor.commit()
            } catch (e: Exception) {
                try {
                    editor.abort()
                } catch (ignored: Exception) {
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
