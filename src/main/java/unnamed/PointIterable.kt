package unnamed

/** Visits stored points in order as (x, y, isFirst, isLast). */
interface PointIterable {
    fun forEachPoint(function: (Float, Float, Boolean, Boolean) -> Unit)
}
