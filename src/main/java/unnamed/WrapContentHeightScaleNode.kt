/*
 * Measures the child with its height unbounded, clamps the child's size into the constraints, then
 * draws the child on a layer scaled by contentScale and offset by alignment; update swaps both
 * settings and asks for a new measure.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * Measures the content at its own (wrap-content) height, then fits it into the incoming
 * constraints: the content is scaled by [contentScale] and placed by [alignment] inside the
 * clamped size.
 */
class WrapContentHeightScaleNode(
    private var alignment: Alignment,
    private var contentScale: ContentScale,
) : Modifier.Node(), LayoutModifierNode {

    fun update(alignment: Alignment, contentScale: ContentScale) {
        this.alignment = alignment
        this.contentScale = contentScale
        invalidateMeasurement()
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
        val width = placeable.width.coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = placeable.height.coerceIn(constraints.minHeight, constraints.maxHeight)
        // A zero-sized child is placed unscaled, so no scale factor is ever computed from a zero
        // source size.
        if (placeable.width == 0 || placeable.height == 0) {
            return layout(width, height) { placeable.place(0, 0) }
        }
        val scale = contentScale.computeScaleFactor(
            Size(placeable.width.toFloat(), placeable.height.toFloat()),
            Size(width.toFloat(), height.toFloat())
        )
        val scaled = IntSize(
            (placeable.width * scale.scaleX).roundToInt(),
            (placeable.height * scale.scaleY).roundToInt()
        )
        // Example: maxWidth 300, maxHeight 200 and a child of 300 × 400 with ContentScale.Fit give
        // scale 0.5, a scaled size of 150 × 200, and with Alignment.Center an offset of (75, 0).
        val offset = alignment.align(scaled, IntSize(width, height), layoutDirection)
        return layout(width, height) {
            placeable.placeWithLayer(offset.x, offset.y) {
                scaleX = scale.scaleX
                scaleY = scale.scaleY
                // Scaling about the top-left corner keeps the scaled box starting at the offset
                // alignment computed.
                transformOrigin = TransformOrigin(0f, 0f)
            }
        }
    }
}
