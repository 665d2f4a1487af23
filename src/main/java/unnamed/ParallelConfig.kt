package unnamed

/**
 * When image work is split over tasks: above threshold cells it runs as taskCount parallel tasks,
 * otherwise as one. The defaults match PixelBuffer's (80 cells, 4 tasks).
 */
class ParallelConfig(
    private val threshold: Int = 80,
    private val taskCount: Int = ParallelRanges.MAX_PARALLELISM
) {
    fun threshold(): Int = threshold

    fun taskCount(): Int = taskCount
}
