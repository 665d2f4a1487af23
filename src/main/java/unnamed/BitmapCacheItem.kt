/*
 * Swaps the bitmap shown by a CutoutRenderer for one stored under a string key, with the
 * key-to-bitmap store held in the renderer's logger. Before a stored bitmap is put in place,
 * ensureKey gives the bitmap currently on screen a key. It reuses the proxy's existing name, or it
 * creates a UUID and stores the bitmap under it. loadBitmapByKey returns the live bitmap when the
 * requested key is already the proxy's name, and otherwise looks the key up in the logger.
 */
package unnamed

import android.graphics.Bitmap
import java.util.UUID

open class BitmapCacheItem(key: String?) : CutoutResult(key) {
    override suspend fun load(renderer: CutoutRenderer) {
        // This must run before setBitmapAndName, because it names and stores the bitmap still on
        // screen, and that name is what remove receives afterwards.
        val resolved = ensureKey(renderer)
        val bitmap = loadBitmapByKey(renderer, key)
        renderer.imageDrawProxy.setBitmapAndName(key, bitmap)
        remove(resolved)
        renderer.invalidate()
    }

    companion object {
        fun createCacheItem(cache: BitmapCache, bitmap: Bitmap?, key: String?): BitmapCacheItem {
            val finalKey = if (bitmap == null) {
                null
            } else {
                // The also block belongs only to the generated UUID, so the bitmap is stored only
                // when no key is passed. A caller-supplied key is kept without caching the bitmap,
                // and a null bitmap gives a null key whatever key was passed.
                key ?: UUID.randomUUID().toString().also { cache.put(it, bitmap) }
            }
            return BitmapCacheItem(finalKey)
        }

        fun createFromEditor(renderer: CutoutRenderer): BitmapCacheItem {
            return BitmapCacheItem(ensureKey(renderer))
        }

        fun loadBitmapByKey(renderer: CutoutRenderer, key: String?): Bitmap? {
            if (key.isNullOrEmpty()) {
                return null
            }
            val cachedKey = renderer.imageDrawProxy.bitmapName
            return if (cachedKey == key) {
                // The key already names the displayed bitmap, so that bitmap is returned without a
                // store lookup.
                renderer.getBitmapWithConfig()
            } else {
                renderer.logger.get(key)
            }
        }

        fun ensureKey(renderer: CutoutRenderer): String? {
            val bitmap = renderer.getBitmapWithConfig() ?: return null
            val existing = renderer.imageDrawProxy.bitmapName
            if (!existing.isNullOrEmpty()) {
                return existing
            }
            val generatedKey = UUID.randomUUID().toString()
            renderer.logger.put(generatedKey, bitmap)
            renderer.imageDrawProxy.setBitmapName(generatedKey)
            return generatedKey
        }
    }
}
