package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Adapt a one-shot callback API into a cancellable suspend call.
 *
 * Suspend until [awaitable] delivers a result. The registration is removed if the current
 * coroutine is cancelled.
 *
 * @param awaitable Source the callback is registered with.
 * @return The result delivered to the callback.
 */
suspend fun <T> awaitCallback(awaitable: Awaitable<T>): T = suspendCancellableCoroutine { continuation ->
    val callback = object : Awaitable.Callback<T> {
        override fun onResult(value: T) {
            // resume must run once, so awaitable is expected to deliver a single result per
            // registration.
            continuation.resume(value)
        }
    }
    awaitable.addCallback(callback)

    // Unregistering on cancellation keeps awaitable from holding this continuation after the
    // caller stops waiting.
    continuation.invokeOnCancellation {
        awaitable.removeCallback(callback)
    }
}
