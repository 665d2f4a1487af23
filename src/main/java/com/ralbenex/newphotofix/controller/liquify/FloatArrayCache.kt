/*
 * Pairs a float array with a string key under which a copy is stored in a BitmapCache, and
 * rebuilds such a pair from a key. ensureKey compares the array against a private snapshot through
 * syncCachedArray, and when the contents changed or no key exists it stores the array under a
 * fresh random UUID. Each change therefore gets a new key. restore reads the stored copy back and
 * keeps the same key.
 */
package com.ralbenex.newphotofix.controller.liquify

import java.util.UUID
import unnamed.BitmapCache

data class FloatArrayCache(
    val array: FloatArray,
    var key: String = "",
) {
    /**
     * Snapshot of the last synced contents; it starts equal to array, so the first ensureKey
     * stores only because the key is blank.
     */
    private var cachedArray: FloatArray = array.copyOf()

    companion object FloatArrayCacheCompanion {

        fun restore(key: String?, cache: BitmapCache): FloatArrayCache? {
            if (key.isNullOrBlank()) return null

            // Any failure of the cache read becomes null.
            return runCatching {
                cache.getParcelable(key, FloatArrayParcelable.CREATOR)
            }.getOrNull()?.let { FloatArrayCache(it.array, key) }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FloatArrayCache
        // Only the array contents count, so pairs with different keys but equal values are equal.
        return array.contentEquals(other.array)
    }

    override fun hashCode(): Int = array.contentHashCode()

    /**
     * 数组有变化时同步到缓存副本并返回 true，否则返回 false
     */
    fun syncCachedArray(): Boolean {
        return if (!array.contentEquals(cachedArray)) {
            array.copyInto(cachedArray)
            true
        } else {
            false
        }
    }
    fun ensureKey(cache: BitmapCache): String {
        return when {
            // 数组为空
            array.isEmpty() -> {
                key = ""
                key
            }
            // key 为空，或者数组有变化，需要重新计算
            syncCachedArray() || key.isBlank() -> {
                key = UUID.randomUUID().toString()

                cache.putParcelable(key, FloatArrayParcelable(array))
                key
            }
            // 不做改变
            else -> {
                key
            }
        }
    }
}
