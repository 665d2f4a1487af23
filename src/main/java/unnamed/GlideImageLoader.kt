/*
 * Loads bitmaps through Glide for a CacheKeyRequest as a BitmapLoader. load delegates to
 * loadBitmap with the default size and an identity transform, and isCached reports whether
 * loadCachedFile finds a cached file through the shared, lazily created RequestManager.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/**
 * Glide BitmapLoader 方案
 */
class GlideImageLoader(
    private val context: Context
) : BitmapLoader {

    private val requestManager: RequestManager by lazy {
        return@lazy Glide.with(context)
    }

    suspend fun loadBitmap(
        request: CacheKeyRequest,
        size: Int = Int.MIN_VALUE,
        transform: (RequestBuilder<Bitmap>) ->RequestBuilder<Bitmap> = {it}
    ): Bitmap {

        // requireNotNull turns a null result from loadBitmapWithManager into an
        // IllegalArgumentException, so callers get either a Bitmap or an exception.
        return requireNotNull(loadBitmapWithManager(request, requestManager, size, transform))
    }

    override fun loaderTag(): Any {

        return this
    }

    override suspend fun load(request: CacheKeyRequest): Bitmap {

        return loadBitmap(request)
    }

    override suspend fun isCached(request: CacheKeyRequest): Boolean {
        // Any non-null result from loadCachedFile counts as cached.
        if (loadCachedFile(request, requestManager) == null) {
            return false
        } else {
            return true
        }
    }
}
