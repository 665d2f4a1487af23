/*
 * Gives the base padding combiner a rule that sums the two sides.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

/**
 * The two paddings added edge by edge.
 */
@Stable
class CombinedPaddingValuesPair(
    first: PaddingValues,
    second: PaddingValues,
) : CombinedPaddingValues(first, second) {
    /**
     * The edge is unused, so a start of 4.dp plus 8.dp gives 12.dp.
     */
    override fun combine(edge: Int, firstPadding: Dp, secondPadding: Dp): Dp = firstPadding + secondPadding
}
