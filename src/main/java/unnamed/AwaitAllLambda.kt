/*
 * Suspending callable that waits for all given Deferred jobs and returns their Unit results in
 * list order; awaitAll rethrows any failure.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

private class AwaitAllLambda(private val deferreds: List<Deferred<Unit>>) : suspend (CoroutineScope) -> List<Unit> {
    override suspend operator fun invoke(coroutineScope: CoroutineScope): List<Unit> {
        return deferreds.awaitAll()
    }
}
