package unnamed

import kotlin.math.max

/**
 * Lays a row of equal items out with equal gaps, at both ends too: every item is preceded by one
 * gap (used by [Interpolator4]'s function grid; values in dp).
 */
object FirstInterpolator : Interpolator4 {
    /** How many items of [itemWidth] fit in [width] with at least [minSpace] around each; at least one. */
    override fun interpolateToIndex(first: Float, second: Float, third: Float): Int {
        val width = first
        val itemWidth = second
        val minSpace = third
        return max(1, ((width - minSpace) / (itemWidth + minSpace)).toInt())
    }

    /** Item [index] of a row is preceded by the full gap [value]. */
    override fun scale(index: Int, value: Float): Float = value

    /** The gap that spreads [index] items of [second] over [first] evenly, ends included. */
    override fun interpolate(first: Float, second: Float, index: Int): Float =
        (first - second * index) / (index + 1)
}
