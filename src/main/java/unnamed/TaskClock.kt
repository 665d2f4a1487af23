package unnamed

/**
 * Monotonic time source, in nanoseconds.
 */
fun interface TaskClock {
    fun nanoTime(): Long
}
