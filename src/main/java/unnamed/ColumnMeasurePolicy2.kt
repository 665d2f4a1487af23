/*
 * Lays out exactly two children, told apart by layoutId 1 or 0, one above the other using the
 * given vertical arrangement and horizontal alignment. Mode 1 fills the incoming maximum size: it
 * measures the id-0 child freely, forces the id-1 child into the leftover height, and puts id 0 on
 * top. Any other mode wraps both children with the id-1 child on top. Both paths measure the id-0
 * child first because the other child's height budget depends on it, and each heights array is
 * filled in the order its children are placed.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import androidx.compose.ui.util.fastFirst
import kotlin.math.max

class ColumnMeasurePolicy2(
    val mode: Int,
    val verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    val horizontalAlignment: Alignment.Horizontal = Alignment.Start
) : MeasurePolicy {

    /**
     * Reads layoutId unchanged; children are picked by comparing it with the Ints 1 and 0, and
     * fastFirst throws if either is absent.
     */
    private val Measurable.rowWeight: Any?
        get() = layoutId

    private fun MeasureScope.measureStacked(
        measurables: List<Measurable>,
        childConstraints: Constraints
    ): MeasureResult {
        val first = measurables.fastFirst { it.rowWeight == 1 }
        val second = measurables.fastFirst { it.rowWeight == 0 }
        val heights = IntArray(2)
        // Min bounds are dropped so the id-0 child may be smaller than the parent in either
        // direction.
        val constraints = childConstraints.copy(minWidth = 0, minHeight = 0)
        // firstPlaceable holds the id-0 child, measured first because its height sets what the
        // id-1 child gets.
        val firstPlaceable = second.measure(constraints)
        val firstWeight = 1
        val secondWeight = 0
        // The id-1 child gets an exact size of full max width and remaining height, e.g. max
        // height 800 with a 100-high id-0 child gives a fixed 700.
        val secondPlaceable = first.measure(
            Constraints.fixed(
                width = constraints.maxWidth,
                height = constraints.maxHeight - firstPlaceable.height
            )
        )
        // Index 0 is the id-0 height, matching placeStacked, which puts firstPlaceable at
        // positions[0].
        heights[secondWeight] = firstPlaceable.height
        heights[firstWeight] = secondPlaceable.height
        // The two heights sum to maxHeight, so arrange has no free space; with Arrangement.Top the
        // positions are 0 and the id-0 height, e.g. 0 and 100.
        return layout(
            constraints.maxWidth,
            constraints.maxHeight
        ) {
            placeStacked(
                firstPlaceable = firstPlaceable,
                constraintsWidth = constraints.maxWidth,
                scope = this@measureStacked,
                positions = IntArray(2),
                secondPlaceable = secondPlaceable,
                constraintsHeight = constraints.maxHeight,
                heights = heights,
            )
        }
    }

    private fun MeasureScope.measureStackedReversed(
        measurables: List<Measurable>,
        childConstraints: Constraints
    ): MeasureResult {
        val first = measurables.fastFirst { it.rowWeight == 1 }
        val second = measurables.fastFirst { it.rowWeight == 0 }
        val heights = IntArray(2)
        val constraints = childConstraints.copy(minWidth = 0, minHeight = 0)
        val firstPlaceable = second.measure(constraints)
        // The id-1 child is measured against the parent constraints shrunk vertically by the id-0
        // height, with min bounds dropped, so together they fit the parent's max height; unlike
        // the fill path its size is not forced.
        val secondPlaceable = first.measure(
            childConstraints.offset(vertical = -firstPlaceable.height).copy(
                minWidth = 0,
                minHeight = 0
            )
        )
        // Order is reversed from the fill path: index 0 is the id-1 child, which
        // placeStackedReversed puts first.
        heights[0] = secondPlaceable.height
        heights[1] = firstPlaceable.height
        // Wraps content: e.g. children 120×40 and 80×60 give 120×100, and the narrower child is
        // aligned within 120.
        return layout(
            width = max(secondPlaceable.width, firstPlaceable.width),
            height = secondPlaceable.height + firstPlaceable.height
        ) {
            placeStackedReversed(
                firstPlaceable = secondPlaceable,
                constraintsWidth = max(secondPlaceable.width, firstPlaceable.width),
                scope = this@measureStackedReversed,
                positions = IntArray(2),
                secondPlaceable = firstPlaceable,
                constraintsHeight = secondPlaceable.height + firstPlaceable.height,
                heights = heights,
            )
        }
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        return if (mode == 1) {
            measureStacked(
                measurables = measurables,
                childConstraints = constraints
            )
        } else {
            measureStackedReversed(
                measurables = measurables,
                childConstraints = constraints
            )
        }
    }

    private fun Placeable.PlacementScope.placeStacked(
        firstPlaceable: Placeable,
        constraintsWidth: Int,
        scope: MeasureScope,
        positions: IntArray,
        secondPlaceable: Placeable,
        constraintsHeight: Int,
        heights: IntArray
    ) {
        with(verticalArrangement) {
            arrange(
                totalSize = constraintsHeight,
                sizes = heights,
                outPositions = positions
            )
        }
        firstPlaceable.place(
            x = horizontalAlignment.align(
                size = firstPlaceable.width,
                space = constraintsWidth,
                layoutDirection = scope.layoutDirection
            ),
            y = positions[0]
        )
        secondPlaceable.place(
            x = horizontalAlignment.align(
                size = secondPlaceable.width,
                space = constraintsWidth,
                layoutDirection = scope.layoutDirection
            ),
            y = positions[1]
        )
    }

    /**
     * Same steps as placeStacked; the caller swaps which child is passed as firstPlaceable, which
     * reverses the vertical order.
     */
    private fun Placeable.PlacementScope.placeStackedReversed(
        firstPlaceable: Placeable,
        constraintsWidth: Int,
        scope: MeasureScope,
        positions: IntArray,
        secondPlaceable: Placeable,
        constraintsHeight: Int,
        heights: IntArray
    ) {
        with(verticalArrangement) {
            arrange(
                totalSize = constraintsHeight,
                sizes = heights,
                outPositions = positions
            )
        }
        firstPlaceable.place(
            x = horizontalAlignment.align(
                size = firstPlaceable.width,
                space = constraintsWidth,
                layoutDirection = scope.layoutDirection
            ),
            y = positions[0]
        )
        secondPlaceable.place(
            x = horizontalAlignment.align(
                size = secondPlaceable.width,
                space = constraintsWidth,
                layoutDirection = scope.layoutDirection
            ),
            y = positions[1]
        )
    }
}
