/*
 * Reads and writes PNG images in Coil's disk cache on the IO dispatcher. Both directions first
 * check the request's disk cache policy, need the loader to have a disk cache, and skip the cache
 * when the resolved key is null or blank. A read wraps the entry in an ImageSource and returns a
 * disk-sourced fetch result. A write compresses the bitmap into an editor and commits it.
 * Exceptions inside either step end in null or an aborted edit, not a thrown error.
 */
package unnamed

import coil3.request.Options
import coil3.fetch.SourceFetchResult
import coil3.decode.ImageSource
import coil3.ImageLoader
import coil3.fetch.FetchResult
import coil3.disk.DiskCache
import coil3.decode.DataSource
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer

internal class DiskCacheHelper(
    private val cacheKeyProvider: Options,
    private val registry: ImageLoader,
    private val lookupKey: Any,
    private val tag: String,
    private val describer: () -> String
) {

    /**
     * The options' explicit diskCacheKey wins; otherwise the loader's keyers derive one from
     * lookupKey, which can still give null.
     */
    private fun resolveKey(): String? {
        return cacheKeyProvider.diskCacheKey ?: registry.components
            .key(lookupKey, cacheKeyProvider)
    }

    suspend fun readDiskCache(): FetchResult? = withContext(Dispatchers.IO) {
        if (!cacheKeyProvider.diskCachePolicy.readEnabled) {
            return@withContext null
        }

        val dc = registry.diskCache ?: return@withContext null
        val cacheKey = resolveKey()

        if (cacheKey.isNullOrBlank()) {
            return@withContext null
        }

        // A null snapshot means no entry for the key, so the read is a plain miss.
        val snapshot = dc.openSnapshot(cacheKey) ?: return@withContext null
        try {
            // Fixed to PNG because writeDiskCache always stores PNG data.
            val mimeType = "image/png"
            // The snapshot is passed as the source's closeable, so closing the source later
            // releases the snapshot; the success path therefore leaves it open.
            val source = ImageSource(
                snapshot.data,
                dc.fileSystem,
                cacheKey,
                snapshot,
                null
            )
            // Logs with the settings read beforehand and restores the previous ones unless they changed meanwhile
            val config = Logger3.config
            val level = config.level
            val depth = config.depth
            if (config.isEnabled) {
                val previousLevel: Int
                val previousDepth: Int
                synchronized(config) {
                    previousLevel = config.level
                    previousDepth = config.depth
                }
                config.level = level
                config.depth = depth
                try {
                    Logger3.debug(tag, describer())
                } finally {
                    synchronized(config) {
                        if (config.level == level && config.depth == depth) {
                            config.level = previousLevel
                            config.depth = previousDepth
                        }
                    }
                }
            }
            SourceFetchResult(source, mimeType, DataSource.DISK)
        } catch (e: Exception) {
            // The snapshot is closed only here, because on success it is owned by the returned
            // source.
            closeResource(snapshot)
            null
        }
    }

    suspend fun writeDiskCache(bitmap: Bitmap): Unit? = withContext(Dispatchers.IO) {
        if (!cacheKeyProvider.diskCachePolicy.writeEnabled) return@withContext null

        val dc = registry.diskCache ?: return@withContext null

        val diskKey = resolveKey()

        if (diskKey.isNullOrBlank()) {
            return@withContext null
        }

        // A null editor skips the write and still returns null.
        val editor = dc.openEditor(diskKey) ?: return@withContext null
        try {
            val sink = dc.fileSystem.sink(editor.data, false)
            val bufferedSink = sink.buffer()
            // use closes the sink before commit, and flush pushes the buffered bytes into the file
            // first.
            bufferedSink.use {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it.outputStream())
                it.flush()
            }
            editor.commit()
        } catch (e: Exception) {
            abortEdit(editor)
        }
        Unit
    }

    /**
     * Abort errors are swallowed so a failed write never surfaces to the caller.
     */
    private fun abortEdit(editor: DiskCache.Editor) {
        try {
            editor.abort()
        } catch (e: Exception) {
        }
    }

    private fun closeResource(closeable: AutoCloseable) {
        try {
            CloseQuietly.close(closeable)
        } catch (e: Exception) {
        }
    }
}
