/*
 * Keeps values in a concurrent map, each paired with a coroutine that removes it after a delay.
 * Putting a key again cancels the old timer before starting a new one.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimedCache<K : Any, V>(val delayMillis: Long, val scope: CoroutineScope) {

    /**
     * Each entry pairs a value with the job that will remove it.
     */
    val jobs = ConcurrentHashMap<K, Pair<Job, V>>()

    fun get(key: K): V? = jobs[key]?.second

    fun keys(): List<K> = jobs.keys.toList()
    fun values(): List<V> = jobs.map { it.value.second }

    // Stores the value and schedules its removal after the given delay, replacing any pending removal.
    fun putDelayed(key: K, value: V, delayMillis: Long = this.delayMillis) {
        // Cancelling the old job keeps an earlier timer from removing the newer value.
        jobs.remove(key)?.first?.cancel()

        jobs[key] = scope.launch {
            delay(delayMillis)
            remove(key)
        } to value
    }

    /**
     * Also cancels the pending timer and returns the removed value, or null if the key was absent.
     */
    fun remove(key: K): V? {
        jobs.remove(key)?.let {
            val (job, value) = it
            job.cancel()
            return value
        }

        return null
    }

    fun put(key: K, value: V) = putDelayed(key, value)
}
