/*
 * Insets one child by the given window insets and paints the inset bands in a solid color over the
 * drawn content. measure shrinks the constraints, places the child past the left and top insets,
 * and records the clamped inset sizes and the child size. The delegated cache draw node builds one
 * rectangle per nonzero side from that recorded state. updateInsets decides which of the two
 * phases to invalidate.
 */
package unnamed

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

internal class FillWindowInsetsColorNode(
    var insets: WindowInsets,
    var color: Color
) : DelegatingNode(), LayoutModifierNode {
    /**
     * Inset thickness per side, clamped in measure so that left plus right never exceeds the
     * layout width and top plus bottom never exceeds its height.
     */
    var insetSizes = InsetsSize()
        private set
    var size = Size.Zero
        private set

    val drawCache = CacheDrawModifierNode { createDrawResult(this) }

    init {
        // Delegating makes the cache draw node part of this node, so its draw pass runs; without
        // it createDrawResult is never called.
        delegate(drawCache)
    }

    fun updateInsets(insets: WindowInsets, color: Color) {
        val insetsChanged = this.insets != insets
        val colorChanged = this.color != color
        this.insets = insets
        this.color = color
        // Only inset changes affect measurement, and remeasure is requested only while attached; a
        // color change alone keeps the last layout.
        if (isAttached && insetsChanged) {
            invalidateMeasurement()
        }
        if (colorChanged || insetsChanged) {
            drawCache.invalidateDrawCache()
        }
    }

    private fun createDrawResult(scope: CacheDrawScope): DrawResult {
        // Nothing is drawn when there is no color or isZero reports no inset area; a fully
        // transparent color also draws nothing, but skips building rectangles.
        if (color == Color.Unspecified || insetSizes.isZero()) return scope.noopDrawDefault()
        if (color.alpha == 0f) return scope.onDrawBehind { }
        val colorWidth = size.width
        val colorHeight = size.height
        // Full outer width, so the top and bottom bands span the corners: content 100 wide with
        // left 10 and right 5 gives 115.
        val insetsWidth = colorWidth + insetSizes.left + insetSizes.right
        // Rectangles are built in content coordinates, and adding this origin moves them into the
        // node's space: with left 10 and top 20, the top band at (-10, -20) lands at (0, 0).
        val contentOrigin = Offset(insetSizes.left, insetSizes.top)
        val insetRectangles = buildList<DrawParams> {
            addBorderRects(
                insetsWidth = colorWidth,
                insetsHeight = colorHeight,
                totalInsetsWidth = insetsWidth
            )
        }

        return when {
            insetRectangles.isEmpty() -> scope.noopDrawForEmptyRects()
            else ->
                with(scope) {
                    onDrawWithContent {
                        // Content is drawn first, so the bands cover anything the child draws into
                        // the inset area.
                        drawContent()
                        insetRectangles.forEach {
                            drawRect(
                                color = color,
                                topLeft = it.topLeft + contentOrigin,
                                size = it.size
                            )
                        }
                    }
                }
        }
    }

    private fun CacheDrawScope.noopDrawForEmptyRects() = onDrawBehind { }
    private fun CacheDrawScope.noopDrawDefault() = onDrawBehind { }

    private inline fun MutableList<DrawParams>.addRectFrom(factory: () -> DrawParams?): Boolean =
        addRect(factory())

    private fun MutableList<DrawParams>.addRect(rectangle: DrawParams?): Boolean {
        // Null rectangles and those failing isDrawable are dropped and yield false.
        return rectangle?.takeIf { it.isDrawable }?.let { add(it) } ?: false
    }

    // Rectangles are positioned relative to the content's top-left corner.
    private fun MutableList<DrawParams>.addBorderRects(
        totalInsetsWidth: Float,
        insetsWidth: Float,
        insetsHeight: Float
    ) {
        when {
            insetSizes.top > 0 ->
                DrawParams(
                    topLeft = Offset(-insetSizes.left, -insetSizes.top),
                    size = Size(totalInsetsWidth, insetSizes.top)
                ).also { addRect(it) }
        }

        when {
            insetSizes.bottom > 0 ->
                DrawParams(
                    topLeft = Offset(-insetSizes.left, insetsHeight),
                    size = Size(totalInsetsWidth, insetSizes.bottom)
                ).also { addRect(it) }
        }

        when {
            // Side bands cover only the content height, because the corners belong to the top and
            // bottom bands; with left 10 and content 50 high, the left band is 10 by 50 at (-10,
            // 0).
            insetSizes.left > 0 ->
                DrawParams(
                    topLeft = Offset(-insetSizes.left, 0f),
                    size = Size(insetSizes.left, insetsHeight)
                ).also { addRect(it) }
        }

        when {
            insetSizes.right > 0 ->
                DrawParams(
                    topLeft = Offset(insetsWidth, 0f),
                    size = Size(insetSizes.right, insetsHeight)
                ).also { addRect(it) }
        }
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val insetsLeft = insets.getLeft(this, layoutDirection)
        val insetsTop = insets.getTop(this)
        val insetsRight = insets.getRight(this, layoutDirection)
        val insetsBottom = insets.getBottom(this)

        val insetsHorizontal = insetsLeft + insetsRight
        val insetsVertical = insetsTop + insetsBottom

        val placeable = measurable.measure(constraints.offset(-insetsHorizontal, -insetsVertical))

        val width = constraints.constrainWidth(placeable.width + insetsHorizontal)
        val height = constraints.constrainHeight(placeable.height + insetsVertical)

        // Insets are clamped to the final layout size: width 30 with left 20 and right 20 records
        // left 20 and right 10, and the right side never goes below zero.
        val leftSize = insetsLeft.toFloat().coerceAtMost(width.toFloat())
        val topSize = insetsTop.toFloat().coerceAtMost(height.toFloat())
        insetSizes = InsetsSize(
            left = leftSize,
            top = topSize,
            right = insetsRight.toFloat().coerceAtMost(width.toFloat() - leftSize).coerceAtLeast(0f),
            bottom = insetsBottom.toFloat().coerceAtMost(height.toFloat() - topSize).coerceAtLeast(0f)
        )
        size = Size(placeable.width.toFloat(), placeable.height.toFloat())
        // The cached rectangles came from the previous sizes, so the draw cache is rebuilt after
        // every measure.
        drawCache.invalidateDrawCache()
        return layout(width, height) { placeable.placeRelative(insetsLeft, insetsTop) }
    }

    private data class DrawParams(val topLeft: Offset, val size: Size) {
        val isDrawable get() = topLeft.isSpecified && size.isSpecified && size.width > 0f && size.height > 0f
    }
}
