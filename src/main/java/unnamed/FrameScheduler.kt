package unnamed

/**
 * Runs an animation's frame callbacks and asks its view to redraw (see MainThreadScheduler).
 */
interface FrameScheduler {
    fun postDelayed(runnable: Runnable, delayMillis: Long)

    fun invalidate()

    fun removeCallbacks(runnable: Runnable)
}
