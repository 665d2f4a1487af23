/*
 * Caches one value of type T for ttlMinutes. Every public call takes the same coroutine Mutex, so
 * a fetch, a clear, or a fetch followed by its transform never runs at the same time as another.
 * All reads and refreshes go through getOrFetch while that lock is held.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TtlMutexCache<T>(var ttlMinutes: Int = 60) {
    private var cachedValue: T? = null
    private var cachedAt: Long = 0
    private val mutex = Mutex()

    /**
     * Takes no lock itself, so it must only be called from inside mutex.withLock. A null result is
     * never served from the cache, so it is fetched again on every call.
     */
    private suspend fun getOrFetch(fetch: suspend () -> T): T {
        val now = System.currentTimeMillis()
        val cached = cachedValue

        // The age is compared in milliseconds, so the default 60 minutes allows 3,600,000 ms.
        return if (cached != null && now - cachedAt < ttlMinutes * 60_000) {
            cached
        } else {
            val fresh = fetch()
            cachedValue = fresh
            // The time is taken after fetch returns, so a slow fetch does not shorten the value's
            // lifetime.
            cachedAt = System.currentTimeMillis()
            fresh
        }
    }

    suspend fun clearData(fetch: (suspend () -> Unit)? = null) {
        this.mutex.withLock {
            fetch?.invoke()
            cachedValue = null
            cachedAt = 0
        }
    }

    suspend fun withLock(fetch: suspend () -> T): T {
        return mutex.withLock {
            getOrFetch(fetch)
        }
    }

    suspend fun <U> fetchAndTransform(
        fetch: suspend () -> T,
        transform: suspend (T) -> U
    ): U {
        // Mutex is not reentrant, so neither transform nor fetch may call back into this cache.
        return mutex.withLock {
            val data = getOrFetch(fetch)
            transform(data)
        }
    }
}
