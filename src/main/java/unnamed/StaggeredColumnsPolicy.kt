/*
 * Lays children out two per row: each even-indexed child starts a row at x 0, and each odd-indexed
 * child sits beside the one before it, with rows stacked downward. measure sizes every child to
 * half the width less one gap and builds the layout size from the row widths and row heights.
 * placeItems then walks the same pairs to place them, and a single child is centred instead.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class StaggeredColumnsPolicy(
    private val horizontalSpacing: Dp = 16.dp,
    private val verticalSpacing: Dp = 14.dp
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val spacingPx = horizontalSpacing.roundToPx()
        // Each child gets at most half of maxWidth after one gap: maxWidth 400 px and a 32 px gap
        // give (400-32)/2 = 184 px. The minimums are reset to 0, so children may be smaller than
        // that.
        val columnConstraints = constraints.copy(
            minWidth = 0,
            maxWidth = ((constraints.maxWidth - spacingPx) / 2).coerceAtLeast(0),
            minHeight = 0
        )
        var finalWidth = 0
        var finalHeight = 0
        val placeables = mutableListOf<Placeable>()

        var firstColWidth = 0
        var firstColHeight = 0

        measurables.forEachIndexed { index, measurable ->
            val placeable = measurable.measure(columnConstraints)
            // An even index opens a row: its height is added to the total and remembered, so that
            // its partner can replace it with the taller height of the row.
            if (index % 2 == 0) {
                firstColWidth = placeable.width
                firstColHeight = placeable.height
                finalWidth = maxOf(finalWidth, placeable.width)
                finalHeight += placeable.height
            } else {
                // A row's width is the left width plus the gap plus the right width.
                finalWidth = maxOf(finalWidth, firstColWidth + spacingPx + placeable.width)
                // Swaps the left child's height for the row maximum: a left height of 100 and a
                // right height of 150 raise the row from 100 to 150.
                finalHeight = finalHeight - firstColHeight + maxOf(firstColHeight, placeable.height)
            }
            placeables.add(placeable)
        }
        // Counts the gaps between rows: 5 children make 3 rows and (5+1)/2-1 = 2 gaps. One or two
        // children make a single row with no gap.
        val spacingY = (placeables.size + 1) / 2 - 1
        if (placeables.size > 2) {
            finalHeight += (verticalSpacing.roundToPx() * spacingY)
        }

        return layout(finalWidth, finalHeight) {
            placeItems(placeables, finalWidth, this)
        }
    }

    private fun placeItems(
        placeables: MutableList<Placeable>,
        containerWidth: Int,
        scope: Placeable.PlacementScope
    ) {
        // A lone child is placed at the top, centred horizontally within containerWidth.
        if (placeables.size == 1) {
            val placeable = placeables[0]
            val contentWidth = scope.run {
                placeable.width
            }
            val x = (containerWidth - contentWidth) / 2
            val y = 0

            with(scope) {
                placeable.placeRelative(
                    x,
                    y
                )
            }
        } else {
            var y = 0

            // Walks the rows by even index. The right child starts after its own row's left width
            // plus the gap, so right-hand children do not line up across rows.
            placeables.indices.step(2).forEach { i ->
                val left = placeables[i]
                val contentWidth = left.width

                with(scope) {
                    left.placeRelative(
                        x = 0,
                        y = y
                    )
                }

                val right = placeables.getOrNull(i + 1)

                if (right != null) {
                    with(scope) {
                        right.placeRelative(
                            x = contentWidth + horizontalSpacing.roundToPx(),
                            y = y
                        )
                    }

                    // The next row starts below the taller child of the pair plus the vertical
                    // gap. The gap added after the last row lies beyond the measured height.
                    y += maxOf(
                        left.height,
                        right.height
                    ) + scope.run { verticalSpacing.roundToPx() }
                } else {
                    y += left.height + scope.run { verticalSpacing.roundToPx() }
                }
            }
        }
    }
}
