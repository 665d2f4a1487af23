package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Fills a fraction of the incoming maximum size, at most the given dp size, in the manner of
 * `fillMaxSize(fraction)` with a cap. Written from its element, `FillConstraintElement`, which creates
 * it and hands it its four values.
 */
internal class FillConstraintNode(
    private var maxWidthFraction: Float,
    private var maxHeightFraction: Float,
    private var maxWidthDp: Dp,
    private var maxHeightDp: Dp,
) : Modifier.Node(), LayoutModifierNode {

    fun update(maxWidthFraction: Float, maxHeightFraction: Float, maxWidthDp: Dp, maxHeightDp: Dp) {
        this.maxWidthFraction = maxWidthFraction
        this.maxHeightFraction = maxHeightFraction
        this.maxWidthDp = maxWidthDp
        this.maxHeightDp = maxHeightDp
        if (isAttached) invalidateMeasurement()
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val width = fill(constraints.minWidth, constraints.maxWidth, maxWidthFraction, maxWidthDp.roundToPx())
        val height = fill(constraints.minHeight, constraints.maxHeight, maxHeightFraction, maxHeightDp.roundToPx())
        val placeable = measurable.measure(Constraints.fixed(width, height))
        return layout(width, height) { placeable.place(0, 0) }
    }

    private fun fill(min: Int, max: Int, fraction: Float, capPx: Int): Int {
        val target = if (max == Constraints.Infinity) capPx else min((max * fraction).roundToInt(), capPx)
        return target.coerceIn(min, max)
    }
}
