/*
 * Axis-aligned bounds of face landmarks in pixel space, with width, height and a size taken from
 * the longer side.
 */
package unnamed

data class PixelBounds(
    val minX: Float,
    val minY: Float,
    val maxX: Float,
    val maxY: Float
) {
    val width: Float = maxX - minX
    val height: Float = maxY - minY
    /**
     * Never below 1, e.g. a single point gives width and height 0 but size 1, while 20 by 7 gives
     * 20.
     */
    val size: Float = maxOf(width, height).coerceAtLeast(1f)

    companion object {
        // Landmarks are (x, y) pairs; each is scaled by the source size and the finite ones are bounded.
        fun fromLandmarks(
            landmarks: FloatArray,
            count: Int,
            sourceWidth: Int,
            sourceHeight: Int
        ): PixelBounds {
            // Odd trailing floats and a count beyond the array are ignored: count 5 with 6 floats
            // reads 3 points.
            val pointCount = minOf(count, landmarks.size / 2)
            var minX = Float.POSITIVE_INFINITY
            var minY = Float.POSITIVE_INFINITY
            var maxX = Float.NEGATIVE_INFINITY
            var maxY = Float.NEGATIVE_INFINITY
            var validPoint = false
            for (index in 0 until pointCount) {
                val x = landmarks[index * 2] * sourceWidth
                val y = landmarks[index * 2 + 1] * sourceHeight
                if (!x.isFinite() || !y.isFinite()) continue
                validPoint = true
                minX = minOf(minX, x)
                minY = minOf(minY, y)
                maxX = maxOf(maxX, x)
                maxY = maxOf(maxY, y)
            }
            // An empty array, count 0 or only NaN or infinite points throw IllegalStateException.
            if (!validPoint) {
                error("face landmarks do not contain finite points")
            }
            return PixelBounds(minX, minY, maxX, maxY)
        }
    }
}
