/*
 * Defines a base for values stored on disk under a cache name and key, with a lazily made
 * BitmapCache and abstract load and store steps for subclasses.
 */
package unnamed

import java.util.UUID

abstract class CacheDiskBean<T>(
    val cacheName: String,
    var cacheKey: String = ""
) {

    /**
     * A blank key, including only whitespace, is replaced once by a random UUID, so later calls
     * return the same key.
     */
    fun getOrGenerateCacheKey(): String {
        if (isCacheKeyBlank()) {
            cacheKey = UUID.randomUUID().toString()
        }
        return cacheKey
    }

    val cacheBean: BitmapCache by lazy { BitmapCache.create(cacheName) }

    fun isCacheKeyBlank() = cacheKey.isBlank()

    abstract fun loadValue(): T?

    abstract fun storeValue(value: T)

    override fun toString(): String {
        return "CacheDiskBean(cacheName='$cacheName', cacheKey='$cacheKey')"
    }

}
