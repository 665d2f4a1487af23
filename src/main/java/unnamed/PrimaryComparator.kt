/*
 * Orders elements by x; every element must be a Point2, or the cast fails.
 */
package unnamed

import kotlin.comparisons.compareValues

class PrimaryComparator<T> : Comparator<T> {
    override fun compare(
        o1: T,
        o2: T,
    ) = compareValues((o1 as Point2).x, (o2 as Point2).x)
}
