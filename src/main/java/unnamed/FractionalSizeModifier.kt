/*
 * Layout node that limits the child's maximum width and height to a fraction of the incoming
 * maximum constraint, further capped by a Dp limit, where a NaN Dp means no limit. measure
 * computes each cap and clamps it into the incoming constraints. It then measures the child with
 * the incoming minimums and the caps as maximums, sizes itself to the child and places the child
 * at the origin. update2 swaps all four parameters in place and asks for remeasurement only when
 * one of them changed while the node is attached.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.min

class FractionalSizeModifier(
    widthFraction: Float,
    heightFraction: Float,
    maxWidth: Dp,
    maxHeight: Dp
) : LayoutModifierNode, Modifier.Node() {

    /**
     * These are mutable so update2 can change the parameters without creating a new node.
     */
    private var widthFraction = widthFraction
    private var heightFraction = heightFraction
    private var maxWidth: Dp = maxWidth
    private var maxHeight: Dp = maxHeight

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // constrainWidth keeps the cap at or above the incoming minWidth, which keeps the
        // Constraints built below valid.
        val fixedWidth = constraints.constrainWidth(
            calculateSumWidth(this, constraints, widthFraction, maxWidth)
        )
        val fixedHeight = constraints.constrainHeight(
            calculateSumHeight(this, constraints, heightFraction, maxHeight)
        )
        val looserConstraints = Constraints(
            minWidth = constraints.minWidth,
            maxWidth = fixedWidth,
            minHeight = constraints.minHeight,
            maxHeight = fixedHeight,
        )

        val placeable = measurable.measure(looserConstraints)

        // The node takes the child's measured size rather than the cap.
        return layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
    }

    private fun calculateSumWidth(
        density: Density,
        constraints: Constraints,
        widthFraction: Float,
        maxWidth: Dp,
    ): Int {
        // The fraction is clamped, so values outside 0..1 act as 0 or 1.
        val useFraction = widthFraction.coerceIn(0f, 1f)
        val constraintWidthSize = constraints.maxWidth
        // An unbounded parent has no fractional size, so Infinity passes through.
        val parentSum = if (constraintWidthSize == Constraints.Infinity) {
            Constraints.Infinity
        } else {
            (constraintWidthSize * useFraction).toInt()
        }
        // A NaN Dp such as Dp.Unspecified means there is no fixed cap.
        val isIndefinite = maxWidth.value.isNaN()
        val maxWidthDimens =  when (isIndefinite) {
            true -> Constraints.Infinity
            false -> with(density) { maxWidth.roundToPx() }
        }
        // Takes the smaller of the two caps. For example, a parent max of 1000 px at fraction 0.5
        // gives 500, a 200 dp limit at density 2 gives 400, and the result is 400. Negative Dp
        // limits would round to negative pixels, so the result is floored at 0.
        return when {
            constraintWidthSize == Constraints.Infinity -> when {
                maxWidthDimens == Constraints.Infinity -> Constraints.Infinity
                else -> maxWidthDimens
            }
            maxWidthDimens == Constraints.Infinity -> parentSum
            else -> min(parentSum, maxWidthDimens)
        }.coerceAtLeast(0)
    }

    /**
     * Same rules as calculateSumWidth, applied to the vertical axis.
     */
    private fun calculateSumHeight(
        density: Density,
        constraints: Constraints,
        heightFraction: Float,
        maxHeight: Dp,
    ): Int {
        val useFraction = heightFraction.coerceIn(0f, 1f)
        val constraintHeightSize = constraints.maxHeight
        val parentSum = if (constraintHeightSize == Constraints.Infinity) {
            Constraints.Infinity
        } else {
            (constraintHeightSize * useFraction).toInt()
        }

        val isIndefinite = maxHeight.value.isNaN()
        val maxHeightDimens =  when (isIndefinite) {
            true -> Constraints.Infinity
            false -> with(density) { maxHeight.roundToPx() }
        }


        return when {
            constraintHeightSize == Constraints.Infinity -> when {
                maxHeightDimens == Constraints.Infinity -> Constraints.Infinity
                else -> maxHeightDimens
            }
            maxHeightDimens == Constraints.Infinity -> parentSum
            else -> min(parentSum, maxHeightDimens)
        }.coerceAtLeast(0)
    }

    /**
     * The new values are always stored, and the previous ones are kept only for the change check.
     */
    fun update2(widthFraction: Float,heightFraction: Float, maxWidth: Dp, maxHeight: Dp) {
        val previousWidthFraction = this.widthFraction
        this.widthFraction = widthFraction

        val previousHeightFraction = this.heightFraction
        this.heightFraction = heightFraction

        val previousMaxWidth = this.maxWidth
        this.maxWidth = maxWidth

        val previousMaxHeight = this.maxHeight
        this.maxHeight = maxHeight

        if (previousWidthFraction == widthFraction &&
            previousHeightFraction == heightFraction &&
            previousMaxWidth == maxWidth &&
            previousMaxHeight == maxHeight
        ) return
        // invalidateMeasurement is called only on an attached node, and a detached node is
        // measured afresh when it attaches.
        if (isAttached) invalidateMeasurement()
    }
}
