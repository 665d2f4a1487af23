/*
 * Sizes its single child to a fixed width-to-height ratio inside the incoming constraints and then
 * places it by `alignment`. `measure` picks the size from whichever constraint dimensions are
 * bounded. With both bounded it asks `fitAspectRatio` for the largest fitting size. With one
 * bounded it derives the other from the ratio. With neither bounded it measures the child
 * unchanged and places it at the origin. Subclasses supply `aspectRatio`, and it is read on every
 * measure pass.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

abstract class AlignedAspectRatioNode(
    var alignment: Alignment = Alignment.Center
) : LayoutModifierNode, Modifier.Node() {

    abstract val aspectRatio: Float

    private fun placeAligned(
        size: IntSize,
        space: IntSize,
        measureScope: MeasureScope,
        placeable: Placeable,
        placementScope: Placeable.PlacementScope
    ) = with(placementScope) {
        // `align` gives the child's offset inside `space` and uses the layout direction, so start
        // and end alignments swap in right-to-left layouts.
        placeable.place(alignment.align(size, space, measureScope.layoutDirection))
    }

    private fun placeAtOrigin(
        placeable: Placeable,
        placementScope: Placeable.PlacementScope
    ) = with(placementScope) {
        placeable.place(0, 0)
    }

    fun fitAspectRatio(
        constraints: Constraints,
        aspectRatio: Float
    ): IntSize {
        // Dividing the Int width by the Float ratio gives a Float, so the fit test below compares
        // unrounded heights.
        val w1 = constraints.maxWidth
        val h1 = w1 / aspectRatio
        val h2 = constraints.maxHeight
        val w2 = h2 * aspectRatio

        val width: Int
        val height: Int

        // For example, with max 300x400 and ratio 1.5, h1 = 200 fits, so the result is 300x200.
        // With max 300x100, h1 = 200 does not fit, so the result is 150x100.
        if (h1 <= constraints.maxHeight) {
            width = constraints.maxWidth
            height = h1.roundToInt()
        } else {
            width = w2.roundToInt()
            height = constraints.maxHeight
        }

        return IntSize(width, height)
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val width: Int
        val height: Int

        if (constraints.hasBoundedWidth && constraints.hasBoundedHeight) {
            val fitConstraintSize = fitAspectRatio(constraints, aspectRatio)
            width = fitConstraintSize.width
            height = fitConstraintSize.height
        } else if (constraints.hasBoundedWidth) {
            width = constraints.maxWidth
            // `toInt` truncates, unlike the rounding in `fitAspectRatio`, so a width of 100 at
            // ratio 3 gives 33.
            height = (constraints.maxWidth / aspectRatio).toInt()
        } else if (constraints.hasBoundedHeight) {
            height = constraints.maxHeight
            width = (constraints.maxHeight * aspectRatio).toInt()
        } else {
            val placeable = measurable.measure(constraints)
            return layout(placeable.width, placeable.height) {
                placeAtOrigin(placeable, this)
            }
        }

        // Fixed constraints force the child to exactly the chosen size, whatever it would prefer.
        val placeable = measurable.measure(Constraints.fixed(width, height))

        // Clamping to the incoming min and max can make the layout larger than the child. For
        // example, width 300 with derived height 200 and minHeight 250 gives a 300x250 space, and
        // Center places the child at y = 25.
        val space = IntSize(
            constraints.constrainWidth(placeable.width),
            constraints.constrainHeight(placeable.height)
        )

        val size = IntSize(placeable.width, placeable.height)

        return layout(space.width, space.height) {
            placeAligned(size, space, this@measure, placeable, this)
        }
    }
}
