/*
 * Narrows a layout's constraints on each bounded axis and aligns the measured child inside the
 * resulting box. minSizePx and maxSizePx act as fractions of the incoming max constraint, and
 * minDpSize and maxDpSize clamp the result in dp; Unspecified turns a bound off. measure turns
 * these into pixel min/max pairs through computeConstrainedSize and resolveDimension, then
 * measures the child with them. placeChild then positions the child by alignment. updateParams is
 * how new modifier values reach an attached node.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.invalidatePlacement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class SizeAlignModifierNode(
    var minSizePx: Size,
    var maxSizePx: Size,
    var minDpSize: DpSize,
    var maxDpSize: DpSize,
    var alignment: Alignment,
) : Modifier.Node(), LayoutModifierNode {

    fun updateParams(
        minSizePx: Size,
        maxSizePx: Size,
        minDpSize: DpSize,
        maxDpSize: DpSize,
        alignment: Alignment,
    ) {
        // Size and alignment changes are tracked separately, so a change to alignment alone only
        // re-runs placement.
        val sizeChanged = this.minSizePx != minSizePx ||
                this.maxSizePx != maxSizePx ||
                this.minDpSize != minDpSize ||
                this.maxDpSize != maxDpSize

        val alignmentChanged = this.alignment != alignment

        this.minSizePx = minSizePx
        this.maxSizePx = maxSizePx
        this.minDpSize = minDpSize
        this.maxDpSize = maxDpSize
        this.alignment = alignment
        //modifier变化时，保证刷新
        if (isAttached) {
            // when takes the first match, so if both changed, only invalidateMeasurement is
            // called.
            when {
                sizeChanged -> invalidateMeasurement()
                alignmentChanged -> invalidatePlacement()
            }
        }
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // NaN marks an unset bound. A NaN dp becomes 0 or Int.MAX_VALUE, and a NaN fraction falls
        // back to the constraint's own value.
        val minDpW = if (minDpSize == DpSize.Unspecified) Float.NaN else minDpSize.width.value
        val maxDpW = if (maxDpSize == DpSize.Unspecified) Float.NaN else maxDpSize.width.value
        val minDpH = if (minDpSize == DpSize.Unspecified) Float.NaN else minDpSize.height.value
        val maxDpH = if (maxDpSize == DpSize.Unspecified) Float.NaN else maxDpSize.height.value
        val minSizePxW = if (minSizePx == Size.Unspecified) Float.NaN else minSizePx.width
        val maxSizePxW = if (maxSizePx == Size.Unspecified) Float.NaN else maxSizePx.width
        val minSizePxH = if (minSizePx == Size.Unspecified) Float.NaN else minSizePx.height
        val maxSizePxH = if (maxSizePx == Size.Unspecified) Float.NaN else maxSizePx.height
        // An unbounded axis keeps its incoming constraints, since there is no max to take a
        // fraction of.
        val (wMin, wMax) = if (constraints.hasBoundedWidth) {
            computeConstrainedSize(
                constraints.minWidth,
                constraints.maxWidth,
                constraints.maxWidth,
                minSizePxW,
                maxSizePxW,
                minDpW,
                maxDpW
            )
        } else {
            Pair(constraints.minWidth, constraints.maxWidth)
        }
        val (hMin, hMax) = if (constraints.hasBoundedHeight) {
            computeConstrainedSize(
                constraints.minHeight,
                constraints.maxHeight,
                constraints.maxHeight,
                minSizePxH,
                maxSizePxH,
                minDpH,
                maxDpH,
            )
        } else {
            Pair(constraints.minHeight, constraints.maxHeight)
        }
        //用修正后的宽高约束测量子布局
        val placeable = measurable.measure(Constraints(wMin, wMax, hMin, hMax))
        //根据约束限制布局最终宽高，确保不超出约束范围
        val width = constraints.constrainWidth(placeable.width)
        val height = constraints.constrainHeight(placeable.height)
        // The child is measured with the narrowed constraints, so with large dp bounds it can end
        // up outside the incoming range. The reported size is clamped back into the incoming
        // constraints, and placeChild aligns the child within that size.
        return layout(width = width, height = height) {
            placeChild(this@SizeAlignModifierNode, placeable, width, height, this@measure, this)
        }
    }

    private fun Density.computeConstrainedSize(
        minConstraint: Int,
        maxConstraint: Int,
        maxBound: Int,
        minSizePxDimension: Float,
        maxSizePxDimension: Float,
        minDpDimension: Float,
        maxDpDimension: Float,
    ): Pair<Int, Int> {
        // A negative dp bound becomes 0.
        val minDpPx = if (minDpDimension.isNaN()) 0 else minDpDimension.dp.roundToPx().coerceAtLeast(0)
        val maxDpPx =
            if (maxDpDimension.isNaN()) Int.MAX_VALUE else maxDpDimension.dp.roundToPx().coerceAtLeast(0)

        var minPx = resolveDimension(minConstraint, maxBound, minSizePxDimension, minDpPx, maxDpPx)
        var maxPx = resolveDimension(maxConstraint, maxBound, maxSizePxDimension, minDpPx, maxDpPx)

        // Crossed bounds meet in the middle using integer division: minPx 300 and maxPx 101 both
        // become 200. This keeps min ≤ max, which the Constraints built in measure requires.
        if (minPx > maxPx) minPx = ((minPx + maxPx) / 2).also { maxPx = it }
        return Pair(minPx, maxPx)
    }

    //按比例计算宽/高，并限制在dp范围内且不小于0
    private fun resolveDimension(
        defaultPx: Int,
        maxBound: Int,
        fraction: Float,
        minDpPx: Int,
        maxDpPx: Int,
    ): Int {
        // With maxBound 400 and fraction 0.25, basePx is 100. A zero, negative, NaN or infinite
        // fraction keeps the constraint's own value.
        val basePx = if (fraction > 0f && fraction.isFinite() && maxBound > 0) {
            (maxBound * fraction).roundToInt()
        } else {
            defaultPx
        }
        // coerceIn throws if the min dp size in px is larger than the max, so minDpSize must not
        // exceed maxDpSize on any axis.
        return basePx
            .coerceIn(minDpPx, maxDpPx)
            .coerceAtLeast(0)
    }

    companion object {
        private fun placeChild(
            node: SizeAlignModifierNode,
            placeable: Placeable,
            measuredWidth: Int,  //LayoutModifier中实际测量的宽高->宽高挤压后的值
            measuredHeight: Int,
            scope: MeasureScope,
            placementScope: Placeable.PlacementScope,
        ) {
            // The offset can be negative when the child is larger than the space; for example, a
            // centered 120-wide child in 100 px gets x = -10.
            val alignOffset = with(node.alignment) {
                align(
                    size = IntSize(width = placeable.width, height = placeable.height),
                    space = IntSize(width = measuredWidth, height = measuredHeight),
                    layoutDirection = scope.layoutDirection
                )
            }
            with(placementScope) {
                placeable.place(alignOffset.x, alignOffset.y)
            }
        }
    }
}
