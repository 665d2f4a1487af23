/*
 * Bridges RxJava to coroutines: awaitSubscription suspends until the observable's first item
 * arrives and returns it, or rethrows the observable's error; firstOrError turns empty completion
 * into an error.
 */
package unnamed

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object SubscribeAwaiter {

    suspend fun <T : Any> awaitSubscription(observable: Observable<T>): T {
        return suspendCancellableCoroutine { continuation ->
            val disposable: Disposable = observable.firstOrError().subscribe(
                {
                    continuation.resume(it)
                },
                {
                    continuation.resumeWithException(it)
                },
            )
            // Disposing here drops the Rx subscription once the waiting coroutine is cancelled.
            continuation.invokeOnCancellation {
                disposable.dispose()
            }
        }
    }
}
