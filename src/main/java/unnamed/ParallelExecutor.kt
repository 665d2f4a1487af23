package unnamed

import java.util.concurrent.ForkJoinPool
import java.util.concurrent.ForkJoinTask

/** Runs body once for each index in [from, until) on the common pool and waits for all of them. */
object ParallelExecutor {
    @JvmStatic
    fun forRange(from: Int, until: Int, body: (Int) -> Unit) {
        if (until - from <= 1) {
            for (i in from until until) body(i)
            return
        }
        val pool = ForkJoinPool.commonPool()
        // The caller runs the first index itself; join rethrows what a task threw.
        val tasks = ((from + 1) until until).map { i -> pool.submit { body(i) } }
        body(from)
        tasks.forEach(ForkJoinTask<*>::join)
    }
}
