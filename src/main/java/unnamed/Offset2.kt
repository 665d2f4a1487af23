package unnamed

/**
 * A 2-D vector of [VectorOps].
 */
data class Offset2(val x: Double, val y: Double)
