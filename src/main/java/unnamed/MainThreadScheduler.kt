/*
 * Implements FrameScheduler with coroutines on the main dispatcher. Each delayed runnable becomes
 * a job stored per runnable, so it can be replaced or cancelled later. invalidate passes straight
 * to the Invalidatable.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainThreadScheduler(
    private val scope: CoroutineScope,
    private val invalidator: Invalidatable
) : FrameScheduler {
    private val pendingJobs = HashMap<Runnable, Job>()

    private fun onJobCompleted(runnable: Runnable, t: Throwable?) {
        pendingJobs.remove(runnable)
    }

    override fun postDelayed(runnable: Runnable, delayMillis: Long) {
        // A delay of zero or less launches immediately, and that job is not stored, so
        // removeCallbacks cannot cancel it.
        if (delayMillis <= 0) {
            scope.launch(Dispatchers.Main) { runnable.run() }
        } else {
            val job: Job = scope.launch(Dispatchers.Main) {
                delay(delayMillis)
                runnable.run()
            }
            // Posting the same runnable again cancels its earlier pending job.
            pendingJobs.put(runnable, job)?.cancel()
            // The identity check stops a cancelled older job from removing the newer job's entry
            // when it completes.
            job.invokeOnCompletion { if (pendingJobs[runnable] === job) onJobCompleted(runnable, it) }
        }
    }

    override fun invalidate() {
        invalidator.invalidate()
    }

    override fun removeCallbacks(runnable: Runnable) {
        pendingJobs.remove(runnable)?.cancel()
    }
}
