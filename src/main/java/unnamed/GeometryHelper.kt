package unnamed

/**
 * Packs per-point coordinates into flat arrays.
 */
object GeometryHelper {
    /** [x0, y0, x1, y1, ...] for [count] points. */
    inline fun toXy(count: Int, x: (Int) -> Float, y: (Int) -> Float): FloatArray {
        val out = FloatArray(count * 2)
        for (i in 0 until count) {
            out[i * 2] = x(i)
            out[i * 2 + 1] = y(i)
        }
        return out
    }

    /** [x0, y0, z0, x1, y1, z1, ...] for [count] points. */
    inline fun toXyz(count: Int, x: (Int) -> Float, y: (Int) -> Float, z: (Int) -> Float): FloatArray {
        val out = FloatArray(count * 3)
        for (i in 0 until count) {
            out[i * 3] = x(i)
            out[i * 3 + 1] = y(i)
            out[i * 3 + 2] = z(i)
        }
        return out
    }
}
