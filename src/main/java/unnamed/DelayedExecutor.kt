/*
 * Runs runnables on the main dispatcher of the given scope, after a delay if one is given. Only
 * delayed runs are tracked by runnable, so cancel can stop only those.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DelayedExecutor(
    private val scope: CoroutineScope,
    private val invalidator: Invalidatable
) : Scheduler {

    private val pendingJobs = HashMap<Runnable, Job>()

    override fun schedule(runnable: Runnable, delayMillis: Long) {
        if (delayMillis <= 0) {
            scope.launch(Dispatchers.Main) { runnable.run() }
            return
        }
        val job = scope.launch(Dispatchers.Main) {
            delay(delayMillis)
            runnable.run()
        }
        pendingJobs[runnable] = job
        // Removes the entry only if it still maps to this job, so when an earlier job for a
        // rescheduled runnable finishes, it does not drop the newer one.
        job.invokeOnCompletion { pendingJobs.remove(runnable, job) }
    }

    override fun invalidate() {
        invalidator.invalidate()
    }

    override fun cancel(runnable: Runnable) {
        pendingJobs.remove(runnable)?.cancel()
    }
}
