/*
 * Caches one value per key and recomputes it when missing or older than expiryMinutes.
 * getOrCompute does the lookup and refresh, while the other methods run it or the clearing steps
 * under the shared mutex, so those callers proceed one at a time.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class ExpiringCache2<K, V>(
    var expiryMinutes: Int = 60
) {

    class Entry<V>(
        var timestamp: Long = 0L,
        var value: V? = null,
    )

    val entries = HashMap<K, Entry<V>>()
    val mutex = Mutex()

    suspend fun getOrCompute(key: K, compute: suspend (key: K) -> V): V {

        /**
         * A new key gets an empty Entry, whose null value forces the compute below.
         */
        val entry = entries.getOrPut(key) { Entry() }

        val timestamp = entry.timestamp

        val value = entry.value

        /**
         * With expiryMinutes 60 the limit is 3,600,000 ms, so a value stored 3,599,999 ms ago is
         * returned and one stored 3,600,000 ms ago is recomputed.
         */
        return if (value != null && System.currentTimeMillis() - timestamp < expiryMinutes * 60 * 1000) {
            value
        } else {

            val newValue = compute(key)

            entry.value = newValue
            entry.timestamp = System.currentTimeMillis()

            newValue

        }
    }

    suspend fun getOrComputeSynchronized(key: K, compute: suspend (key: K) -> V) = mutex.withLock {
        getOrCompute(key, compute)
    }

    suspend fun <U> getOrComputeThen(key: K, compute: suspend (key: K) -> V, then: suspend (key: K, value: V) -> U) = mutex.withLock {
        val value = getOrCompute(key, compute)
        then(key, value)
    }

    suspend fun clearAllData(block: (suspend () -> Unit)? = null) = mutex.withLock {
        // The block runs before the entries are dropped, still under the lock.
        block?.invoke()
        entries.clear()
    }

    suspend fun clearData(key: K, block: (suspend (key: K) -> Unit)? = null): Unit = mutex.withLock {
        block?.invoke(key)
        entries.remove(key)
    }

}
