/*
 * An LRU cache in which each stroke counts as one unit, so the size is a count of entries. Misses
 * return null and evictions trigger nothing.
 */
package unnamed

import android.util.LruCache

import androidx.compose.ui.graphics.drawscope.Stroke

class StrokeLruCache(size: Int) : LruCache<StrokeEffectCache.CacheKey, Stroke>(size) {
    override fun sizeOf(key: StrokeEffectCache.CacheKey, value: Stroke) = 1
    override fun create(key: StrokeEffectCache.CacheKey): Stroke? = null
    override fun entryRemoved(
        evicted: Boolean,
        key: StrokeEffectCache.CacheKey,
        oldValue: Stroke,
        newValue: Stroke?
    ) = Unit
}
