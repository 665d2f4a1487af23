package unnamed

import kotlin.math.sqrt

/**
 * CIE76 colour difference (Euclidean distance in Lab), summed over paired pixel indices with the
 * same rules as [Ciede2000Metric]: a pair with an index of -1 costs 100, and the sum stops once it
 * passes maxDistance.
 */
class Cie76Metric : DistanceMetric() {
    override fun distance(
        indices1: IntArray,
        indices2: IntArray,
        maxDistance: Double,
        values1: DoubleArray,
        values2: DoubleArray,
        buffer1: PixelBuffer,
        buffer2: PixelBuffer,
        count: Int
    ): Double {
        var total = 0.0
        for (position in 0 until count) {
            val index1 = indices1[position]
            val index2 = indices2[position]
            total += if (index1 == -1 || index2 == -1) {
                100.0
            } else {
                val offset1 = index1 / buffer1.width * buffer1.stride + index1 % buffer1.width * buffer1.components
                val offset2 = index2 / buffer2.width * buffer2.stride + index2 % buffer2.width * buffer2.components
                val dl = values1[offset1] - values2[offset2]
                val da = values1[offset1 + 1] - values2[offset2 + 1]
                val db = values1[offset1 + 2] - values2[offset2 + 2]
                sqrt(dl * dl + da * da + db * db)
            }
            if (total > maxDistance) return total
        }
        return total
    }
}
