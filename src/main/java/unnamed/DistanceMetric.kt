package unnamed

/**
 * Patch distance between two sets of pixel indices, each read from its own buffer's values
 * (layout of [PixelBuffer]). A caller passes the best distance so far as [maxDistance]; an
 * implementation may stop once its running total passes it.
 */
abstract class DistanceMetric {
    abstract fun distance(
        indices1: IntArray,
        indices2: IntArray,
        maxDistance: Double,
        values1: DoubleArray,
        values2: DoubleArray,
        buffer1: PixelBuffer,
        buffer2: PixelBuffer,
        count: Int
    ): Double
}
