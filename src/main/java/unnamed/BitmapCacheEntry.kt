/*
 * Holds a bitmap, a string key into a BitmapCache, or both, and keeps the key only while the
 * bitmap's generation id matches the one recorded when the key was set. getOrUploadBitmap fills in
 * a missing bitmap by loading its key from the cache on the IO dispatcher. ensureCacheKey gives a
 * keyless bitmap a fresh random key by storing it on the Main dispatcher. setBitmap and
 * setCacheKey both re-record the generation id, so setCacheEntry has to set the bitmap before the
 * key.
 */
package unnamed

import android.graphics.Bitmap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapCacheEntry(

    @JvmField var cacheKey: String? = null,
    @JvmField var bitmap: Bitmap? = null
) {

    @JvmField
    var cachedGenerationId: Int? = null

    constructor(
        bitmap: Bitmap
    ) : this(
        null,
        bitmap
    )

    constructor(
        cacheKey: String
    ) : this(
        cacheKey,
        null
    )

    fun currentBitmap(): Bitmap? = bitmap

    // The key is dropped once the bitmap's generation id no longer matches the one it was stored for.
    fun currentKey(): String? {
        // Two nulls compare equal, so a key-only entry keeps its key; with generation 4 recorded
        // and the bitmap now at 5, the key is cleared and 5 is recorded.
        if (cachedGenerationId != bitmap?.generationId) {
            cachedGenerationId = bitmap?.generationId
            cacheKey = null
        }
        return cacheKey
    }

    suspend fun getOrUploadBitmap(
        cache: BitmapCache
    ): Bitmap? {
        bitmap?.let { cachedBitmap ->
            return cachedBitmap
        }

        val key = currentKey()
        key ?: return null
        return withContext(Dispatchers.IO) {
            // If loadBitmap gives null, setBitmap(null) leaves the key alone, so the key is kept
            // and null is returned.
            setCacheEntry(key, cache.loadBitmap(key))
            currentBitmap()
        }
    }

    fun setCacheEntry(
        cacheKey: String?,
        bitmap: Bitmap?
    ) {
        // Called first because a changed bitmap clears the key; setting the key afterwards keeps
        // the new one.
        setBitmap(bitmap)
        setCacheKey(cacheKey)
    }

    fun setBitmap(
        bitmap: Bitmap?
    ) {
        when {
            // A bitmap that is not equal to the held one always drops the key; the same bitmap
            // drops it only when no generation id was recorded or the id has changed.
            this.bitmap != bitmap -> setCacheKey(null)
            bitmap != null -> {
                val generationId = bitmap.generationId
                if (this.cachedGenerationId == null || generationId != this.cachedGenerationId) {
                    setCacheKey(null)
                }
            }
        }
        this.cachedGenerationId = bitmap?.generationId
        this.bitmap = bitmap
    }

    fun setCacheKey(cacheKey: String?) {
        this.cachedGenerationId = bitmap?.generationId
        this.cacheKey = cacheKey
    }

    suspend fun ensureCacheKey(
        cache: BitmapCache
    ): String? {
        val key = currentKey()
        if (key != null) {
            return key
        }

        val curBitmap = bitmap
        curBitmap ?: return null

        // A new random UUID per call, so each stored bitmap gets its own key.
        val key1 = "cacheBitmap${UUID.randomUUID()}"
        return withContext(Dispatchers.Main) {
            cache.putBitmap(
                key1,
                curBitmap
            )
            setCacheKey(key1)
            // Goes through currentKey, which returns key1 because setCacheKey has just recorded
            // the matching generation id.
            currentKey()
        }
    }
}
