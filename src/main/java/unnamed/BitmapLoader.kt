package unnamed

import android.graphics.Bitmap

/** Loads the bitmap of a cached material and tells whether it is already in the cache. */
interface BitmapLoader {
    /** Tells loaders apart (e.g. as a request tag). */
    fun loaderTag(): Any

    suspend fun load(request: CacheKeyRequest): Bitmap

    suspend fun isCached(request: CacheKeyRequest): Boolean
}
