/*
 * Suspending callable that awaits every Deferred in its list, returning their Unit results in
 * order, or throwing once any fails.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

private class AwaitAllDeferredLambda(private val deferreds: List<Deferred<Unit>>) : suspend (CoroutineScope) -> List<Unit> {
    override suspend operator fun invoke(coroutineScope: CoroutineScope): List<Unit> {
        return deferreds.awaitAll()
    }
}
