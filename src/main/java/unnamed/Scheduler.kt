package unnamed

/**
 * Runs, cancels and redraws for a drawable that has no view of its own to post on.
 */
interface Scheduler : Invalidatable {
    fun schedule(runnable: Runnable, delayMillis: Long)

    fun cancel(runnable: Runnable)
}
