package unnamed

import kotlin.math.max

/**
 * Lays a row of equal items out edge to edge: the first item starts at the row's start, the last
 * ends at its end, and the gaps between them are equal (values in dp).
 */
object SecondInterpolator : Interpolator4 {
    /** How many items of [second] fit in [first] with at least [third] between them; at least one. */
    override fun interpolateToIndex(first: Float, second: Float, third: Float): Int =
        max(1, ((first + third) / (second + third)).toInt())

    /** The first item of a row has no gap before it. */
    override fun scale(index: Int, value: Float): Float = if (index == 0) 0f else value

    /** The gap between [index] items of [second] that fill [first]; none for a single item. */
    override fun interpolate(first: Float, second: Float, index: Int): Float =
        if (index > 1) (first - second * index) / (index - 1) else 0f
}
