package unnamed

/**
 * A pixel position.
 */
data class Point2(val x: Int, val y: Int)
