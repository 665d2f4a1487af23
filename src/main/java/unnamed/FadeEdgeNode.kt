/*
 * Draws a square with a soft edge: the inner square is filled solid, and four bands plus four
 * corner squares around it fade outward. Changes to offset, value and progress arrive through the
 * GaugeElement callbacks. These recompute rect and expandedRect and push size, band width and
 * centre into three lazily built shader brushes. drawContent paints only from those cached rects
 * and brushes, so the callbacks have to run before a draw for the shapes to be current.
 * drawOutline and intersects reuse the same two rects.
 */
package unnamed

import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate

/**
 * Draws a square of side value centred on offset, ringed by a band getScaledValue() wide
 * whose colour runs from getColor() at the outer edge to defaultColor at the square.
 */
class FadeEdgeNode : GaugeElement(1) {

    /**
     * Inner square of side value, centred on offset; only updateRect rebuilds it.
     */
    private var rect: Rect = Rect.Zero
    /**
     * rect grown by the band width on every side; updateRect also calls updateExpandedRect, so the
     * two rects are refreshed together.
     */
    private var expandedRect: Rect = Rect.Zero


    private fun updateExpandedRect() {
        expandedRect = rect.inflate(getScaledValue())
    }

    private fun updateRect() {
        rect = Rect(
            offset.x - value / 2f,
            offset.y - value / 2f,
            offset.x + value / 2f,
            offset.y + value / 2f
        )
        updateExpandedRect()
    }

    override fun drawContent(scope: DrawScope) {

        // Read once so every piece uses the same band width d. Example: rect spans 100..200 on
        // both axes and d = 10, so expandedRect spans 90..210, and the top-left corner square
        // covers 90..100 on both axes.
        val fadeEdgeValue = getScaledValue()
        // Each corner square is offset inside its translated space so that the radial
        // centre of the corner brush lands on the matching corner of the inner rect.
        scope.translate(expandedRect.left, expandedRect.top) {
            drawRect(
                cornerBrush.getBrush(),
                Offset(0f, 0f),
                Size(fadeEdgeValue, fadeEdgeValue),
            )
        }

        // Drawn at local x = d, so this square spans rect.right to rect.right + d horizontally and
        // ends at rect.top.
        scope.translate(rect.right - fadeEdgeValue, expandedRect.top) {
            drawRect(
                cornerBrush.getBrush(),
                Offset(fadeEdgeValue, 0f),
                Size(fadeEdgeValue, fadeEdgeValue),
            )
        }

        scope.translate(expandedRect.left, rect.bottom - fadeEdgeValue) {
            drawRect(
                cornerBrush.getBrush(),
                Offset(0f, fadeEdgeValue),
                Size(fadeEdgeValue, fadeEdgeValue),
            )
        }

        scope.translate(rect.right - fadeEdgeValue, rect.bottom - fadeEdgeValue) {
            drawRect(
                cornerBrush.getBrush(),
                Offset(fadeEdgeValue, fadeEdgeValue),
                Size(fadeEdgeValue, fadeEdgeValue),
            )
        }

        // The top band spans only the inner width, because the corner squares cover the rest;
        // horizontal bands use the brush whose gradient runs along y.
        scope.drawRect(
            horizontalBrush.getBrush(),
            Offset(rect.left, expandedRect.top),
            Size(rect.right - rect.left, fadeEdgeValue),
        )

        // The bottom band starts at rect.bottom, so it sits outside the filled square.
        scope.drawRect(
            horizontalBrush.getBrush(),
            Offset(rect.left, rect.bottom),
            Size(rect.right - rect.left, fadeEdgeValue),
        )

        // The left and right bands span only the inner height and use the gradient that runs along
        // x.
        scope.drawRect(
            verticalBrush.getBrush(),
            Offset(expandedRect.left, rect.top),
            Size(fadeEdgeValue, rect.bottom - rect.top),
        )

        scope.drawRect(
            verticalBrush.getBrush(),
            Offset(rect.right, rect.top),
            Size(fadeEdgeValue, rect.bottom - rect.top),
        )

        // The fill is the same colour as defaultColor, which the gradients hold at their inner
        // stops, so the fill meets the bands without a visible step.
        scope.drawRect(
            color = Color.Green,
            topLeft = rect.topLeft,
            size = rect.size,
        )


    }

    /**
     * The outer edge is stroked with defaultStyle and the inner edge with outlineStyle, both using
     * the caller's brush.
     */
    override fun drawOutline(scope: DrawScope, shaderBrush: Brush, outlineStyle: Stroke, defaultStyle: Stroke) {
        scope.drawRect(
            brush = shaderBrush,
            topLeft = expandedRect.topLeft,
            size = expandedRect.size,
            style = defaultStyle,
        )
        scope.drawRect(
            brush = shaderBrush,
            topLeft = rect.topLeft,
            size = rect.size,
            style = outlineStyle,
        )
    }

    /**
     * Copies the outer bounds, band included, into tempRect for the caller; size is not consulted
     * and the result is true in every case.
     */
    override fun intersects(size: Size, tempRect: RectF): Boolean {
        tempRect.set(
            expandedRect.left,
            expandedRect.top,
            expandedRect.right,
            expandedRect.bottom
        )
        return true
    }

    private val fadeColor = Color.Green
    /**
     * Both the inner fill and the inner gradient stops use this colour.
     */
    override val defaultColor: Color
        get() = fadeColor

    /**
     * The corner brush gets no centre because its shader works in the translated local space of
     * each corner square.
     */
    override fun onOffsetChanged(originalOffsetChange: Offset, offsetChange: Offset) {
        updateRect()
        horizontalBrush.setShapeCenter(offsetChange)
        verticalBrush.setShapeCenter(offsetChange)
    }

    /**
     * The inner square depends only on offset and value, so only expandedRect and the brushes'
     * band width are refreshed here.
     */
    override fun onProgressChanged(originalProgressChange: Float, progressChange: Float) {
        updateExpandedRect()
        horizontalBrush.setShapeDelta(getScaledValue())
        verticalBrush.setShapeDelta(getScaledValue())
        cornerBrush.setShapeDelta(getScaledValue())

    }

    override fun onValueChanged(originalSizeChange: Float, sizeChange: Float) {
        // updateRect also refreshes expandedRect; the band width is pushed again along with the
        // size so all three brushes match the rects that are drawn.
        updateRect()
        horizontalBrush.setShapeSize(sizeChange)
        verticalBrush.setShapeSize(sizeChange)
        cornerBrush.setShapeSize(sizeChange)
        horizontalBrush.setShapeDelta(getScaledValue())
        verticalBrush.setShapeDelta(getScaledValue())
        cornerBrush.setShapeDelta(getScaledValue())

    }

    /**
     * Built on first use; the companion extension functions let each shader lambda read this
     * node's color and defaultColor.
     */
    private val horizontalBrush: ShapeShaderBrush by lazy { newHorizontalBrush() }
    private val verticalBrush: ShapeShaderBrush by lazy { newVerticalBrush() }
    private val cornerBrush: ShapeShaderBrush by lazy { newCornerBrush() }

    private companion object {
        private fun FadeEdgeNode.newHorizontalBrush(): ShapeShaderBrush = ShapeShaderBrush { shapeSize, shapeDelta, shapeCenter ->
            val extendedHalfSize = (shapeSize / 2f) + shapeDelta
            val startY = shapeCenter.y - extendedHalfSize
            val endY = shapeCenter.y + extendedHalfSize
            // Fraction of the gradient length taken by one band. Example: size 100 and delta 10
            // give a span of 120 and a fraction of about 0.083, so the colour reaches defaultColor
            // at 0.083 and leaves it at 0.917.
            val relativeDelta = shapeDelta / (endY - startY)


            LinearGradientShader(
                from = Offset(0f, startY),
                to = Offset(0f, endY),
                colors = listOf(color, defaultColor, defaultColor, color),
                colorStops = listOf(0f, relativeDelta, 1f - relativeDelta, 1f),
                tileMode = TileMode.Clamp
            )
        }

        private fun FadeEdgeNode.newVerticalBrush(): ShapeShaderBrush = ShapeShaderBrush { shapeSize, shapeDelta, shapeCenter ->

            val extendedHalfSize = shapeSize / 2f + shapeDelta
            val startX = shapeCenter.x - extendedHalfSize
            val endX = shapeCenter.x + extendedHalfSize
            val relativeDelta = shapeDelta / (endX - startX)

            LinearGradientShader(
                from = Offset(startX, 0f),
                to = Offset(endX, 0f),
                colors = listOf(color, defaultColor, defaultColor, color),
                colorStops = listOf(0f, relativeDelta, 1f - relativeDelta, 1f),
                tileMode = TileMode.Clamp
            )
        }
        /**
         * Radius d centred at (d, d): defaultColor sits at the inner-rect corner and turns into
         * color at distance d; shapeSize and shapeCenter are not used.
         */
        private fun FadeEdgeNode.newCornerBrush(): ShapeShaderBrush = ShapeShaderBrush { shapeSize, shapeDelta, shapeCenter ->
            RadialGradientShader(
                center = Offset(shapeDelta, shapeDelta),
                radius = shapeDelta,
                colors = listOf(defaultColor, color)
            )
        }
    }

}
