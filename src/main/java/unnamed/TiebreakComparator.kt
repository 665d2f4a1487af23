/*
 * Wraps another comparator and orders by y only on a tie; in that case both elements must be
 * Point2.
 */
package unnamed

import kotlin.comparisons.compareValues

class TiebreakComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(
        aPoint: T,
        bPoint: T,
    ) = comparator.compare(aPoint, bPoint).takeIf { it != 0 }
        ?: compareValues((aPoint as Point2).y, (bPoint as Point2).y)
}
