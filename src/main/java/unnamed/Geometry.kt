package unnamed

import kotlin.math.hypot

/**
 * Small plane-geometry and range helpers. Ranges are given upper bound first, then lower.
 */
object Geometry {
    @JvmField
    val instance: Geometry = this

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /** Where [value] sits between [min] and [max], as a fraction (0 at min, 1 at max). */
    fun mapRange(max: Float, min: Float, value: Float): Float = (value - min) / (max - min)

    /** The value at [fraction] of the way from [min] to [max]. */
    fun interpolate(max: Float, min: Float, fraction: Float): Float = min + (max - min) * fraction
}
