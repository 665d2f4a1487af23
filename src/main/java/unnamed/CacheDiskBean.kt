package unnamed

import java.util.UUID

abstract class CacheDiskBean<T>(
    val cacheName: String,
    var cacheKey: String = ""
) {

    /**
     * A blank or whitespace-only key is replaced once by a random UUID and kept, so repeat calls
     * return the same key.
     */
    fun getOrGenerateCacheKey(): String {
        if (isCacheKeyBlank()) {
            cacheKey = UUID.randomUUID().toString()
        }
        return cacheKey
    }

    val cacheBean: CacheStore by lazy { CacheStore.of(cacheName) }

    fun isCacheKeyBlank() = cacheKey.isBlank()

    abstract fun loadValue(): T?

    abstract fun storeValue(value: T)

    override fun toString(): String {
        return "CacheDiskBean(cacheName='$cacheName', cacheKey='$cacheKey')"
    }

}
