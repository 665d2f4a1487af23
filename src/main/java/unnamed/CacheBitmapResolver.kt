/*
 * Converts image wrappers to bitmaps and to string cache keys, and back again. A BitmapLayer's
 * bitmap is stored through ImageCacheManager to obtain a key, and a key is loaded back and wrapped
 * in a new BitmapLayer. Drawable proxies can be rasterized but never produce a key.
 */
package unnamed

import android.graphics.Bitmap

import androidx.core.graphics.drawable.toBitmap

import com.ralbenex.photoeraser.stack.ImageCacheManager

object CacheBitmapResolver {

    fun toBitmap(image: ImageWrapper): Bitmap? {
        return when (image) {
            is BitmapLayer -> image.bitmap
            is DrawableDrawProxy -> image.drawable.toBitmap(image.width, image.height)

            else -> null
        }
    }

    fun getCachedImage(key: ImageWrapper.Companion, cacheKey: String): ImageWrapper? {
        // The sentinel key returns null without asking the cache manager.
        if (cacheKey == "EMPTY_CACHE_KEY") return null
        return loadFromCache(cacheKey)
    }

    fun getCacheKey(image: ImageWrapper): String? {
       return findCacheKey(image)
    }

    private fun findCacheKey(image: ImageWrapper): String? {
        val bitmap =( image as? BitmapLayer)?.bitmap?:return null
        val key = ImageCacheManager.getInstance().cacheBitmap(bitmap)
        return key
    }

    private fun loadFromCache(cacheKey: String): ImageWrapper? {
        val cached = ImageCacheManager.getInstance().loadBitmap(cacheKey)?:return null
        return BitmapLayer(cached)
    }

}
