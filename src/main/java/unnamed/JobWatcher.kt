/*
 * Tracks the most recently launched coroutine in a scope so callers can start, cancel or wait for
 * it.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JobWatcher(private val scope: CoroutineScope) {
    private var job: Job? = null

    fun cancel() {
        job?.cancel()
    }

    /**
     * Only CancellationException is rethrown, so a cancelled caller still stops; any other
     * exception from join is dropped.
     */
    suspend fun awaitJob() {
        job?.apply {
            if (isCompleted) {
                return@apply
            }
            try {
                join()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
            }
        }
    }

    /**
     * Launches [block] in the scope. Unless [cancelPrevious] is set, nothing is launched
     * while the previous job is still running.
     */
    fun launch(
        cancelPrevious: Boolean,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val currentJob = job
        // With cancelPrevious the old job is cancelled but not awaited, so it may briefly overlap
        // the new one; otherwise a job that is still running turns this call into a no-op.
        if (cancelPrevious) {
            currentJob?.cancel()
        } else if (currentJob != null && !currentJob.isCompleted) {
            return
        }
        job = scope.launch(context, start, block)
    }

}
