package unnamed

import android.graphics.Bitmap

/** Loads the bitmaps of search materials through a disk cache. */
interface BitmapCacheSource {
    suspend fun loadBitmap(request: CacheKeyRequest): Bitmap?

    /** Identifies the cache behind this source. */
    fun getKeySource(): Any

    suspend fun isInDiskCache(request: CacheKeyRequest): Boolean

    /** Loads [request] into the cache; the bitmap itself is not kept. */
    suspend fun fetch(request: CacheKeyRequest) {
        loadBitmap(request)
    }
}
