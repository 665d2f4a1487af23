package unnamed

/**
 * Second-level cache behind the size-bounded memory cache: what that cache drops is [put] here.
 */
interface SecondaryCache {
    val keys: Set<CacheKey>

    fun lookup(key: CacheKey): CacheValue?

    fun remove(key: CacheKey): Boolean

    fun clear()

    fun put(key: CacheKey, surface: DrawableSurface, extras: Map<String, Any>, timestamp: Long)
}
