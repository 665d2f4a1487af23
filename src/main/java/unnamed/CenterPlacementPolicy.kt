/*
 * Measures every child with the minimum sizes dropped, fills the maximum constraints, and places
 * children around one anchor point. The first child is centred on the anchor. Each later child is
 * centred in the layout, but is lifted above a square reaching 40dp out from the anchor whenever
 * its box overlaps that square.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEachIndexed

class CenterPlacementPolicy(
    val offset: IntOffset,
    val sizeProvider: () -> IntSize
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // With minimums at zero a child can measure smaller than the layout, which the centring
        // arithmetic below depends on.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val placeables = measurables.map { measurable -> measurable.measure(looseConstraints) }

        // The layout always takes the full maximum width and height, whatever its children
        // measure.
        return layout(constraints.maxWidth, constraints.maxHeight) {
            placeChildren(placeables, constraints, this)
        }
    }

    // The first child is centered on the offset (or on half the provided size); the others are
    // centered in the layout and pushed above the 40dp area around that point when they overlap it.
    private fun placeChildren(
        placeables: List<Placeable>,
        constraints: Constraints,
        scope: Placeable.PlacementScope
    ) {
        with(scope) {

            // An offset of exactly (0,0) means the anchor comes from half of sizeProvider's size
            // instead, so the top-left corner itself cannot be chosen.
            val constraintInt: IntOffset = if (offset == IntOffset.Zero) {
                sizeProvider().run { IntOffset(width / 2, height / 2) }
            } else offset

            val rect = IntRect(
                center = constraintInt,
                radius = 40.dp.roundToPx()
            )

            placeables.fastForEachIndexed { index, placeable ->
                if (index == 0) {
                    // For an anchor at (540, 960) and a 200x100 child, the child is placed at
                    // (440, 910).
                    val offsetX = constraintInt.x - placeable.width / 2
                    val offsetY = constraintInt.y - placeable.height / 2
                    placeable.place(offsetX, offsetY)
                } else {
                    val offsetX = constraints.maxWidth / 2
                    val offsetY =
                        IntRect(
                            offsetX - placeable.width / 2,
                            constraints.maxHeight / 2 - placeable.height / 2,
                            offsetX + placeable.width / 2,
                            constraints.maxHeight / 2 + placeable.height / 2
                        )

                    val y = if (offsetY.overlaps(rect)) {
                        // With rect.top at 855 and a child 100 high, y is 755, so the child's
                        // bottom edge sits on the square's top edge.
                        rect.top - (placeable.height / 2) - placeable.height / 2
                    } else {
                        constraints.maxHeight / 2 - placeable.height / 2
                    }

                    placeable.place(offsetX - placeable.width / 2, y)
                }
            }
        }
    }
}
