/*
 * Loads bitmaps through a Coil ImageLoader that an injectable factory supplies, by default the
 * app-wide singleton, and records each request's progress in its cacheState. loadBitmap hands off
 * to loadBitmapWithCache, which builds an exact-precision ARGB_8888 request whose data is
 * request.key. isInDiskCache looks up that same key in the loader's disk cache.
 */
package unnamed

import coil3.SingletonImageLoader
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.bitmapConfig
import coil3.size.Precision
import coil3.size.Size
import android.content.Context
import android.graphics.Bitmap

class CachedBitmapLoader(
    private val context: Context,
    imageLoaderFactory: (Context) -> ImageLoader = { context -> SingletonImageLoader.get(context) }
) : BitmapCacheSource {

    private val keySource: Any = this
    // The factory runs only once, on the first getImageLoader call, and not at construction.
    private val imageLoaderDelegate: Lazy<ImageLoader> = lazy {
        imageLoaderFactory(this@CachedBitmapLoader.context)
    }

    fun getImageLoader(): ImageLoader = imageLoaderDelegate.value

    override suspend fun loadBitmap(request: CacheKeyRequest): Bitmap? {
        return loadBitmapWithCache(request)
    }

    override fun getKeySource(): Any = keySource

    override suspend fun isInDiskCache(request: CacheKeyRequest): Boolean {
        val diskCache = getImageLoader().diskCache ?: return false
        // The key must be a String here; any other key type throws ClassCastException.
        val snapshot = diskCache.openSnapshot(request.key as String)
        return if (snapshot != null) {
            // Only presence matters; the snapshot is released right away.
            snapshot.use { }
            true
        } else {
            false
        }
    }

    suspend fun loadBitmapWithCache(
        request: CacheKeyRequest,
        size: Size = Size.ORIGINAL,
        configure: (ImageRequest.Builder) -> ImageRequest.Builder = { it }
    ): Bitmap? {
        // A state of 1 marks an earlier success and stays as it is; any other value becomes 2
        // while loading. For example, 0 goes to 2, then to 1 on success or -1 on failure.
        if (request.cacheState.value != 1) {
            request.cacheState.value = 2
        }

        val imageRequest = configure(
            ImageRequest.Builder(context).data(request.key).size(size)
                .precision(Precision.EXACT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
        ).build()

        return try {
            val result = getImageLoader().execute(imageRequest)
            val cropped = result.unwrapSuccess().toBitmapArgb()
            request.cacheState.value = 1
            cropped
        } catch (e: Exception) {
            // The state drops to -1 only while it is still 2, so a failed retry leaves an earlier
            // success at 1. The exception is always rethrown.
            if (request.cacheState.value == 2) {
                request.cacheState.value = -1
            }
            throw e
        }
    }
}
