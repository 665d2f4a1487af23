/*
 * Launches at most one coroutine at a time in the given scope. It shows the host's dialog while
 * the job runs and dismisses it from the job's completion handler.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoadingTaskRunner(
    private val scope: CoroutineScope,
    private val dialogHost: StackHeadCallback?
) {
    private var loadJob: Job? = null

    fun dismissDialogOnComplete(error: Throwable? = null) {
        dialogHost?.dialog?.dismiss()
    }

    fun cancelJob() {
        loadJob?.cancel()
    }

    fun launchTask(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val currentJob = loadJob
        // A null job on the first call passes this check. A job still running, or still finishing
        // its cancellation, turns the request into a no-op and shows no dialog.
        if (currentJob?.isCompleted == false) {
            return
        }
        dialogHost?.dialog?.showAfter(true, 500L)
        // The completion handler runs on success, failure and cancellation alike, so cancelJob
        // also ends with the dialog dismissed. The error itself is not used.
        loadJob = scope.launch(context, start, block).also { job ->
            job.invokeOnCompletion { error ->
                dismissDialogOnComplete(error)
            }
        }
    }
}
