/*
 * Coil fetcher that produces a hair mask for a HairMakeBean's input bitmap. fetch tries the disk
 * cache first. On a miss it has aiService split the image, scales the first returned bitmap to the
 * input's size, and refines it with ImageHelperKit. It then writes a copy to the cache and reads
 * it back, falling back to an in-memory result only when that reread misses.
 */
package unnamed

import coil3.decode.ImageSource
import coil3.asImage
import coil3.request.Options
import coil3.fetch.SourceFetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.fetch.FetchResult
import coil3.disk.DiskCache
import coil3.decode.DataSource
import coil3.ImageLoader
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale

import com.ralbenex.imagehelper.ImageHelperKit
import com.telsatec.aicore.exception.AiException

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiImageProcessor(
    private val imageSource: HairMakeBean,
    private val aiService: SplitApi,
    val components: ImageLoader,
    val options: Options,
) : Fetcher {
    @Suppress("SameParameterValue")
    private fun readFromDiskCache(
        diskCache: DiskCache?,
        key: String?,
    ): FetchResult? {
        // Any of these counts as a miss. Logging runs only when Logger3 is enabled, and the saved
        // stack settings are restored afterwards only if nothing changed them meanwhile.
        if (diskCache == null || key.isNullOrEmpty() || !options.diskCachePolicy.readEnabled) {
            // 仅在日志开启时输出；输出期间沿用当前堆栈配置，结束后若未被改动则恢复原值
            val settings = Logger3.settings
            val methodCount = settings.methodCount
            val methodOffset = settings.methodOffset
            if (settings.enabled) {
                val savedMethodCount: Int
                val savedMethodOffset: Int
                synchronized(settings) {
                    savedMethodCount = settings.methodCount
                    savedMethodOffset = settings.methodOffset
                }
                settings.methodCount = methodCount
                settings.methodOffset = methodOffset
                try {
                    Logger3.e3("diskCache is null or key is null or readEnabled is false", "diskCache:$diskCache key:$key readEnabled:${options.diskCachePolicy.readEnabled}")
                } finally {
                    synchronized(settings) {
                        if (settings.methodCount == methodCount && settings.methodOffset == methodOffset) {
                            settings.methodCount = savedMethodCount
                            settings.methodOffset = savedMethodOffset
                        }
                    }
                }
            }
            return null
        }

        return try {
            // A null snapshot is a miss; on a hit the snapshot becomes the ImageSource's
            // closeable, keeping the entry open until the source closes.
            diskCache.openSnapshot(key)?.let { snapshot ->
                SourceFetchResult(
                    source = ImageSource(
                        file = snapshot.data,
                        fileSystem = diskCache.fileSystem,
                        diskCacheKey = key,
                        closeable = snapshot,
                    ),
                    mimeType = null,
                    dataSource = DataSource.DISK,
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger3.e3("getCacheResult error", e)
            null
        }
    }

    override suspend fun fetch(): FetchResult? {
        val inputBitmap = imageSource.input
        // An explicit key in options wins; otherwise the loader's keyer for HairMakeBean is used,
        // and a null key disables both cache read and write.
        val cacheKey = options.diskCacheKey ?: components.components.key(imageSource, options)
        val diskCache = components.diskCache

        readFromDiskCache(diskCache, cacheKey)?.let {
            Logger3.e3("from cache")
            return it
        }

        val optimizedMask = try {
            // getOrThrow rethrows a failure, !! throws on a null success and first() throws on an
            // empty list; all of these land in the catch below.
            val splitResult = aiService.splitImages(arrayOf(inputBitmap)).getOrThrow()!!
            val scaledMask = scaleBitmap(
                bitmap = splitResult.bitmapList.first(),
                targetWidth = inputBitmap.width,
                targetHeight = inputBitmap.height,
            )
            ImageHelperKit.INSTANCE.optimizeHairMask(scaledMask)
        } catch (e: Exception) {
            Logger3.e3("error", e)
            // An existing AiException passes through unchanged; unknown host and any other error
            // become code -2, socket timeout -4, cancellation -5.
            throw when (e) {
                is AiException -> e
                is UnknownHostException -> AiException(-2, e)
                is SocketTimeoutException -> AiException(-4, e)
                is CancellationException -> AiException(-5, e)
                else -> AiException(-2, e)
            }
        }

        writeToDiskCache(diskCache, cacheKey, optimizedMask)

        // Reading back returns the written entry with DataSource.DISK; if writing was skipped,
        // this also misses and the in-memory mask is returned.
        readFromDiskCache(diskCache, cacheKey)?.let {
            Logger3.e3("from cache")
            return it
        }

        return ImageFetchResult(
            image = optimizedMask.asImage(),
            isSampled = false,
            dataSource = DataSource.MEMORY,
        )
    }

    /**
     * Returns the same instance when sizes match; otherwise stretches, e.g. a 512x512 mask for a
     * 1024x768 input becomes 1024x768, ignoring aspect ratio.
     */
    fun scaleBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        if (bitmap.width == targetWidth && bitmap.height == targetHeight) {
            return bitmap
        }
        return bitmap.scale(targetWidth, targetHeight)
    }

    private suspend fun writeToDiskCache(
        diskCache: DiskCache?,
        key: String?,
        bitmap: Bitmap,
    ) {
        if (diskCache == null || key.isNullOrEmpty() || !options.diskCachePolicy.writeEnabled) {
            return
        }

        withContext(Dispatchers.IO) {
            // The mask is drawn onto a fresh ARGB_8888 bitmap of equal size; only that copy is
            // written and recycled, leaving optimizedMask usable for the memory result.
            val cacheBitmap = createBitmap(bitmap.width, bitmap.height)

            Canvas(cacheBitmap).drawBitmap(bitmap, 0f, 0f, null)
            DiskCacheStore.writeBitmap(
                cache = diskCache,
                key = key,
                bitmap = cacheBitmap,
            )
            cacheBitmap.recycle()
        }
    }
}
