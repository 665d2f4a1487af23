/*
 * Stacks items vertically in reverse order, with the last item at the top. The spacing is rounded
 * to pixels between items, and totalSize is not used.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
class SpacedVerticalArrangement(
    override val spacing: Dp = 0.dp,
) : Arrangement.Vertical {
    override fun Density.arrange(totalSize: Int, sizes: IntArray, outPositions: IntArray) {
        if (!sizes.isEmpty()) {
            val itemSpacing = spacing.roundToPx()
            var index = sizes.lastIndex
            var accumulatedSize = 0

            // Positions are assigned from the last item backwards, so the last item starts at 0.
            while (index > -1) {
                outPositions[index] = accumulatedSize
                // Example: sizes [10, 20] with spacing 4px put item 1 at 0 and item 0 at 24.
                accumulatedSize += sizes[index] + itemSpacing
                index--
            }
        }
    }
}
