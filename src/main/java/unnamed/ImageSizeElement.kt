/*
 * Provides a Compose layout modifier that bounds content by fractions of the incoming maximum and
 * by dp sizes. It first narrows each axis to a low and high bound, then measures the child with
 * only the high bounds. Finally it widens the layout up to the low bounds and aligns the child
 * inside. The element holds the configuration, and update hands it to the existing node, which
 * reads it on its next measure pass.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.isSpecified

/**
 * Bounds the content's size by fractions of the incoming maximum ([minPercent], [maxPercent]) and
 * by dp sizes ([minSize], [maxSize]); unspecified bounds are left out. Content smaller than the
 * lower bound is placed by [alignment].
 */
data class ImageSizeElement(
    val minPercent: Size,
    val maxPercent: Size,
    val minSize: DpSize,
    val maxSize: DpSize,
    val alignment: Alignment,
) : ModifierNodeElement<ImageSizeNode>() {
    override fun create() = ImageSizeNode(this)
    /**
     * Keeps the same node and only replaces its configuration.
     */
    override fun update(node: ImageSizeNode) {
        node.element = this
    }
}

class ImageSizeNode(var element: ImageSizeElement) : Modifier.Node(), LayoutModifierNode {
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val e = element
        // Works on one axis. The low bound is raised by the min fraction of max and by minPx, and
        // the high bound is lowered by the max fraction and by maxPx. Fractions count only when
        // the axis is bounded. High is then kept inside the incoming range, and low is kept at or
        // below high. Example: min 0, max 1000, fractions 0.2 and 0.8, and no dp bounds give (200,
        // 800).
        fun bounds(min: Int, max: Int, hasMax: Boolean, minFraction: Float, maxFraction: Float, minPx: Float?, maxPx: Float?): Pair<Int, Int> {
            var low = min
            var high = max
            if (hasMax && !minFraction.isNaN()) low = maxOf(low, (max * minFraction).toInt())
            if (minPx != null) low = maxOf(low, minPx.toInt())
            if (hasMax && !maxFraction.isNaN()) high = minOf(high, (max * maxFraction).toInt())
            if (maxPx != null) high = minOf(high, maxPx.toInt())
            high = high.coerceIn(min, max)
            return low.coerceIn(min, high) to high
        }
        // NaN marks an unset fraction, and bounds skips NaN fractions.
        val minP = if (e.minPercent.isSpecified) e.minPercent else Size(Float.NaN, Float.NaN)
        val maxP = if (e.maxPercent.isSpecified) e.maxPercent else Size(Float.NaN, Float.NaN)
        val (minW, maxW) = bounds(
            constraints.minWidth, constraints.maxWidth, constraints.hasBoundedWidth, minP.width, maxP.width,
            if (e.minSize.isSpecified) e.minSize.width.toPx() else null,
            if (e.maxSize.isSpecified) e.maxSize.width.toPx() else null,
        )
        val (minH, maxH) = bounds(
            constraints.minHeight, constraints.maxHeight, constraints.hasBoundedHeight, minP.height, maxP.height,
            if (e.minSize.isSpecified) e.minSize.height.toPx() else null,
            if (e.maxSize.isSpecified) e.maxSize.height.toPx() else null,
        )
        // Zero minimums let the child keep its natural size when that size is below the lower
        // bounds.
        val placeable = measurable.measure(Constraints(0, maxW, 0, maxH))
        // The layout grows to at least minW, so a 150 px child with minW 200 gets a 200 px box. A
        // Center alignment then places it at an offset of 25.
        val width = placeable.width.coerceIn(minW, maxW)
        val height = placeable.height.coerceIn(minH, maxH)
        return layout(width, height) {
            val offset: IntOffset = e.alignment.align(IntSize(placeable.width, placeable.height), IntSize(width, height), layoutDirection)
            placeable.place(offset)
        }
    }
}
