/*
 * Caches one lazily loaded value and drops it, passing it to onDiscard, once it has gone unread
 * for the timeout. get runs a lock-free state machine in one AtomicReference: Empty, then
 * PendingTimeoutJob once a value is loaded, then Initialized once an expiry coroutine is attached
 * in scope. Each step is a compareAndSet, and a thread that loses a race rereads the state and
 * retries. expire sleeps until the last access plus the timeout, then resets the state to Empty.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun <T> ignore(value: T) = Unit
class ExpiringValue<T : Any>(
    private val scope: CoroutineScope,
    private val timeoutMillis: Duration,
    private val loader: () -> T,
    private val onDiscard: (T) -> Unit = ::ignore
) {
    /**
     * compareAndSet compares states by identity, not by data-class equality, so every update
     * builds a new object (for example via copy) that racing threads can detect.
     */
    private sealed class CacheState<out T : Any> {
        class Empty<T : Any> : CacheState<T>()
        data class PendingTimeoutJob<T : Any>(
            val value: T,
            val lastAccessAtMillis: Long
        ) : CacheState<T>()

        data class Initialized<T : Any>(
            val value: T,
            val lastAccessAtMillis: Long,
            val timeoutJob: Job
        ) : CacheState<T>()
    }

    private val state = AtomicReference<CacheState<T>>(CacheState.Empty())

    fun get(): T {
        fun touch(initialized: CacheState.Initialized<T>): T? {
            val updated = initialized.copy(lastAccessAtMillis = System.currentTimeMillis())
            if (!state.compareAndSet(initialized, updated)) {
                return null
            }

            return initialized.value
        }

        fun CoroutineScope.scheduleExpiry(pending: CacheState.PendingTimeoutJob<T>) {
            // The job is created lazily so it can be stored in state before it runs; expire exits
            // at once unless it finds its own job in the Initialized state.
            val timeoutJob = launch(start = CoroutineStart.LAZY) {
                expire(pending.value)
            }

            val initialized = CacheState.Initialized(
                value = pending.value,
                lastAccessAtMillis = pending.lastAccessAtMillis,
                timeoutJob = timeoutJob
            )
            // This fails if another get already reclaimed this pending state with a newer
            // timestamp; that caller schedules its own job, so this one is cancelled before it
            // starts.
            if (!state.compareAndSet(pending, initialized)) {
                timeoutJob.cancel()
                return
            }

            timeoutJob.start()
        }

        fun CoroutineScope.reclaimPending(pending: CacheState.PendingTimeoutJob<T>): T? {
            val reclaimed = pending.copy(lastAccessAtMillis = System.currentTimeMillis())
            if (!state.compareAndSet(pending, reclaimed)) {
                return null
            }

            scheduleExpiry(reclaimed)
            return pending.value
        }

        while (true) {
            when (val current = state.get()) {
                is CacheState.Empty -> {
                    // Several threads can load at once; only the one whose compareAndSet succeeds
                    // keeps its value, and the rest pass theirs to onDiscard and retry.
                    val value = loader()
                    val pending = CacheState.PendingTimeoutJob(
                        value = value,
                        lastAccessAtMillis = System.currentTimeMillis()
                    )
                    if (!state.compareAndSet(current, pending)) {
                        onDiscard(value)
                        continue
                    }

                    scope.scheduleExpiry(pending)
                    return value
                }

                is CacheState.PendingTimeoutJob<T> -> {
                    return scope.reclaimPending(current) ?: continue
                }

                is CacheState.Initialized<T> -> {
                    return touch(current) ?: continue
                }
            }
        }
    }

    private suspend fun expire(value: T) {
        val timeoutJob = currentCoroutineContext()[Job] ?: return

        while (true) {
            val current = state.get()
            if (
                current !is CacheState.Initialized<*> ||
                current.value !== value ||
                current.timeoutJob !== timeoutJob
            ) {
                return
            }

            // For example, a 5 s timeout with the last access 2 s ago leaves 3 s to wait; a get
            // during that wait moves lastAccessAtMillis forward, so the loop recomputes instead of
            // expiring.
            val elapsedMillis = System.currentTimeMillis() - current.lastAccessAtMillis
            val remainingMillis = timeoutMillis - elapsedMillis.milliseconds
            if (!remainingMillis.isPositive()) {
                if (state.compareAndSet(current, CacheState.Empty())) {
                    onDiscard(value)
                    return
                }
                continue
            }

            delay(remainingMillis)
        }
    }
}
