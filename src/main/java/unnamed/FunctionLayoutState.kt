/*
 * Holds a grid of FunctionRoute items split into rows of itemsInEachRow and lets callers walk or
 * index one row, while strategy turns a scroll offset into row spacing.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import kotlin.math.min

@Immutable
data class FunctionLayoutState(
    val itemWidth: Dp,
    val itemsInEachRow: Int,
    val line: Int,
    val itemSpacing: Dp,
    val hasMore: Boolean,
    val data: List<FunctionRoute> = emptyList(),
    val strategy: Interpolator4 = Interpolator4.COMPANION.first
) {
    fun forEachInRow(
        row: Int,
        action: (index: Int, FunctionRoute) -> Unit
    ) {
        // Row r covers indexes from r*itemsInEachRow up to the next row start, clipped to
        // data.size; with 7 items and 3 per row, row 2 yields only index 6 at position 0, and row
        // 3 yields nothing.
        val rowStart = row * itemsInEachRow
        val endExclusive = min(data.size, rowStart + itemsInEachRow)
        if (rowStart < endExclusive) {
            for (indexWithinRow in rowStart until endExclusive) {
                action(indexWithinRow - rowStart, data[indexWithinRow])
            }
        }
    }

    fun itemAt(row: Int, indexWithinRow: Int): FunctionRoute {
        // Unlike forEachInRow, there is no clipping here, so a position past data.size throws.
        return data[row * itemsInEachRow + indexWithinRow]
    }

    fun rowSpacing(scrollOffset: Int): Float =
        strategy.scale(scrollOffset, itemSpacing.value)
}
