/*
 * Pairs cutout bitmaps with string ids and keeps one mutable key. resolveBitmap turns an id back
 * into a bitmap, preferring the layer's in-memory bitmap over a load through the renderer's
 * logger. getOrCreateId gives a layer a random UUID once and saves its bitmap under it.
 */
package unnamed

import android.graphics.Bitmap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class CutoutResult(key: String?) : KeyedStore<CutoutRenderer> {
    private var keyValue: String? = key

    override fun getKey(): String? = keyValue

    override suspend fun put(value: CutoutRenderer) {
        load(value)
    }

    override fun remove(key: String?) {
        keyValue = key
    }

    open fun clear() {}

    companion object {
        suspend fun resolveBitmap(
            renderer: CutoutRenderer,
            layer: GenerationCachedString?,
            key: String?,
        ): Bitmap? {
            if (key.isNullOrEmpty()) return null
            // Reuse the layer's bitmap when it is already stored under this key
            layer?.let {
                if (it.getCachedValue() == key) {
                    return it.bitmap
                }
            }
            return withContext(Dispatchers.IO) {
                renderer.logger.loadBitmap(key)
            }
        }

        suspend fun getOrCreateId(
            renderer: CutoutRenderer,
            layer: GenerationCachedString?,
        ): String? {
            layer ?: return null
            // An empty cached value counts as missing, so a new id is made.
            layer.getCachedValue()?.takeIf { it.isNotEmpty() }?.let { return it }
            val id = UUID.randomUUID().toString()
            // Saving runs before setCachedValue, so if the save throws, the layer keeps no id and
            // the next call tries again with a fresh UUID.
            withContext(Dispatchers.IO) {
                renderer.logger.saveBitmap(id, layer.bitmap)
            }
            layer.setCachedValue(id)
            return id
        }
    }
}
