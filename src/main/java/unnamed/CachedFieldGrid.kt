package unnamed

/**
 * A displacement field kept by PoseFieldCache: [width] x [height] mesh nodes, two floats (x, y)
 * each in [values], and [rowSegments], the (first node, node count) pairs that hold any
 * displacement.
 */
class CachedFieldGrid(
    val width: Int,
    val height: Int,
    val values: FloatArray,
    val rowSegments: IntArray,
)
