/*
 * Keeps a downscaled preview in memory for bitmaps of 100 MiB or more, and stores the full-size
 * image in a Coil DiskCache under a random key. create chooses the case: a smaller bitmap is kept
 * as its own preview with no key or cache, and a larger one is scaled, written as WebP and
 * committed. getOriginalBitmap decodes the cached file on the IO dispatcher, and
 * getOriginalBitmapUri hands out the cached file's Uri. When there is no key or cache, both fall
 * back to the preview. If the disk write fails, the instance holds only the scaled preview and
 * reports that preview's size as originalSize.
 */
package unnamed

import coil3.disk.DiskCache
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import androidx.core.net.toUri
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import java.util.UUID

data class CacheImageBitmap(
    private val key: String?,
    private val diskCache: DiskCache?,
    val originalSize: IntSize,
    val previewBitmap: ImageBitmap
) {
    /**
     * Only an exception thrown while opening or decoding falls through to the preview; it is
     * logged first.
     */
    suspend fun getOriginalBitmap(): Bitmap? = withContext(Dispatchers.IO) {
        val cacheKey = key
        val cache = diskCache

        if (cacheKey != null && cache != null) {
            runCatching {
                cache.openSnapshot(cacheKey)?.use { snapshot ->
                    BitmapFactory.decodeFile(
                        snapshot.data.toFile().getAbsolutePath()
                    )
                }
            }.onSuccess {
                // A successful lookup is returned as is, even when nothing was cached
                return@withContext it
            }.also {
                it.exceptionOrNull()?.also {
                    AppLog.e("getOriginalBitmap by  diskCache", it)
                }
            }
        }

        // For a bitmap under the limit this preview is the original bitmap itself.
        previewBitmap.asAndroidBitmap()
    }

    suspend fun getOriginalBitmapUri(): Uri? {
        val cacheKey = key
        val cache = diskCache

        if (cacheKey != null && cache != null) {
            runCatching {
                // The snapshot is closed as soon as the File is taken, so the returned Uri names a
                // path that the cache no longer holds open.
                val file = cache.openSnapshot(cacheKey)?.use {
                    it.data.toFile()
                }

                // A missing snapshot or a vanished file gives null, and that null is returned
                // without trying the preview.
                if (file != null && file.exists()) file.toUri() else null
            }.onSuccess {
                return it
            }.also {
                it.exceptionOrNull()?.also {
                    AppLog.e("getOriginalBitmapUri by  diskCache", it)
                }
            }
        }

        // The preview is written as PNG to a new file from FileUtils.createCacheFile; any failure
        // is logged and gives null.
        return runCatching {
            withContext(Dispatchers.IO) {
                val bitmap = previewBitmap.asAndroidBitmap()
                val file = FileUtils.createCacheFile(null, ".png")
                file.sink().buffer().use { sink ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
                    sink.flush()
                }

                file.toUri()
            }
        }.also {
            it.exceptionOrNull()?.also { throwable ->
                AppLog.e("getOriginalBitmapUri by  previewBitmap", throwable)
            }
        }.getOrNull()
    }

    companion object {
        /**
         * The limit is 104,857,600 bytes, and it is compared with Bitmap.byteCount.
         */
        const val MAX_BITMAP_BYTES = 100 * 1024 * 1024

        fun create(bitmap: ImageBitmap, lazy: Lazy<DiskCache>): CacheImageBitmap {
            val originalBitmap = bitmap.asAndroidBitmap()

            // The check is strict: a bitmap of exactly the limit goes down the scaling path.
            if (originalBitmap.byteCount < MAX_BITMAP_BYTES) {
                return CacheImageBitmap(
                    key = null,
                    diskCache = null,
                    originalSize = IntSize(width = originalBitmap.width, height = originalBitmap.height),
                    previewBitmap = bitmap
                )
            }

            val previewSize = computeScaledSize(originalBitmap)
            val originalWidth = originalBitmap.width
            val originalHeight = originalBitmap.height
            val cacheKey = UUID.randomUUID().toString()
            // Lazy.value is read only on this path, so bitmaps under the limit never touch the
            // cache.
            val cache = lazy.value
            val scaledBitmap = Bitmap.createScaledBitmap(
                originalBitmap,
                previewSize.width,
                previewSize.height,
                true
            )

            // The editor is declared outside the try so that the catch can abort a half-written
            // entry.
            var editor: DiskCache.Editor? = null
            try {
                // A null editor is turned into an exception so that it takes the same abort and
                // fallback path as a failed write.
                val currentEditor = cache.openEditor(cacheKey)
                    ?: throw NullPointerException("editor is null")
                editor = currentEditor
                cache.fileSystem.sink(currentEditor.data).buffer().use { sink ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        originalBitmap.compress(
                            Bitmap.CompressFormat.WEBP_LOSSLESS,
                            0,
                            sink.outputStream()
                        )
                    } else {
                        originalBitmap.compress(Bitmap.CompressFormat.WEBP, 100, sink.outputStream())
                    }
                    sink.flush()
                }
                // Until commit, openSnapshot cannot see the entry, so the key is returned only
                // after this succeeds.
                currentEditor.commit()

                return CacheImageBitmap(
                    key = cacheKey,
                    diskCache = cache,
                    originalSize = IntSize(width = originalWidth, height = originalHeight),
                    previewBitmap = scaledBitmap.asImageBitmap()
                )
            } catch (e: Exception) {
                editor?.also { diskEditor ->
                    try {
                        diskEditor.abort()
                    } catch (ignored: Exception) {
                        // The preview is used anyway, so a failed abort is ignored
                    }
                }
            }

            // The fallback keeps no key, so both getters later return this scaled preview.
            return CacheImageBitmap(
                key = null,
                diskCache = null,
                originalSize = IntSize(width = scaledBitmap.width, height = scaledBitmap.height),
                previewBitmap = scaledBitmap.asImageBitmap()
            )
        }

        private fun computeScaledSize(bitmap: Bitmap): IntSize {
            // Example: an 8000x8000 ARGB_8888 bitmap has 256,000,000 bytes. The ratio is
            // sqrt(2.44140625) = 1.5625, which gives 5120x5120, or 104,857,600 bytes at the same
            // pixel format; truncation to Int keeps the result at or just under the limit.
            val ratio = sqrt(bitmap.byteCount / MAX_BITMAP_BYTES.toFloat())
            return IntSize(
                width = (bitmap.width / ratio).toInt(),
                height = (bitmap.height / ratio).toInt()
            )
        }
    }
}
