/*
 * Lays children out in one row. Each child is measured with an equal share of the width left after
 * spacing, and with a height no larger than one cell of a columns-wide grid. The row fills a fixed
 * width, or else wraps to the widest child times the count plus spacing. It is as tall as the
 * tallest child unless the height is fixed. Placement ignores spacing and spreads the leftover
 * width evenly between children, or centres a lone child.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

internal class SpacedRowMeasurePolicy(val spacing: Dp, val columns: Int) : MeasurePolicy {

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {

        // With no children, the minimum size is reported and nothing is placed.
        if (measurables.isEmpty()) {
            return layout(constraints.minWidth, constraints.minHeight) {}
        }

        val spacingPx = spacing.roundToPx()

        val itemSpaceWidth = constraints.maxWidth - (spacingPx * (measurables.size - 1))
        // Example: maxWidth 300, spacing 10 px and 3 children leave 280 px, so each child gets up
        // to 93 px.
        val childMaxWidth = if (constraints.hasBoundedWidth) (itemSpaceWidth) / measurables.size else Constraints.Infinity
        val columnSpaceWidth = constraints.maxWidth - (spacingPx * (columns - 1))
        // The height cap is derived from the width split over columns. Example: width 300, spacing
        // 10 and 4 columns give (300 - 30) / 4 = 67.
        val childMaxHeight = if (constraints.hasBoundedWidth) columnSpaceWidth / columns else Constraints.Infinity

        // Measure each children to get the size
        var maxWidth = 0
        val childConstraints =
            Constraints(
                minWidth = 0,
                maxWidth = childMaxWidth,
                maxHeight = constraints.maxHeight.coerceAtMost(childMaxHeight),
            )

        var totalWidth = 0
        var maxChildHeight = 0
        val placeables = ArrayList<Placeable>(10)
        measurables.forEach { child ->
            val placeable = child.measure(childConstraints)
            totalWidth += placeable.width
            maxWidth = maxWidth.coerceAtLeast(placeable.width)
            maxChildHeight = maxChildHeight.coerceAtLeast(placeable.height)
            placeables.add(placeable)
        }


        // The wrap width assumes every child is as wide as the widest one, so narrower children
        // leave spare room.
        var rowWidth = if (constraints.hasFixedWidth) {
            // Fill
            constraints.maxWidth
        } else {
            // wrap content
            maxWidth * placeables.size + spacingPx * (placeables.size - 1)
        }

        val rowHeight = if (constraints.hasFixedHeight) {
            // Fill
            constraints.maxHeight
        } else {
            maxChildHeight
        }

        rowWidth = constraints.constrainWidth(rowWidth)
        return layout(rowWidth, constraints.constrainHeight(rowHeight)) {
            // A single child is centred; otherwise the free width is spread evenly between the children.
            val widthDiff = rowWidth - totalWidth
            if (placeables.size == 1) {
                val placeable = placeables[0]
                placeable.placeRelative((rowWidth - placeable.width) / 2, 0)
            } else if (placeables.size > 1) {
                // Integer division, so leftover pixels stay at the right end. Example: a row of
                // 300 with three children 80 wide each leaves 60 free, a gap of 30, and x
                // positions 0, 110 and 220.
                val gapDiff = widthDiff / (placeables.size - 1)
                var currX = 0
                placeables.forEach { placeable ->
                    placeable.placeRelative(currX, 0)
                    currX += placeable.width + gapDiff
                }
            }

        }
    }
}
