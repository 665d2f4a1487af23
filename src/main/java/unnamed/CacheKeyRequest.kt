package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A material whose image is loaded and cached under key; cacheState tells callers how far its
 * caching has come (0 until it is cached).
 */
interface CacheKeyRequest {
    val key: Any

    val cacheState: MutableStateFlow<Int>
}
