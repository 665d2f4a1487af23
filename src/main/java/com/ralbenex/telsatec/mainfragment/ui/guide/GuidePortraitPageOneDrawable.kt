/*
 * Draws a guide overlay that dims the screen outside a portrait area, then links three labels to
 * anchor points above that portrait with fading lines that end in rings, and draws an icon from an
 * async image on the portrait's top edge. onLayoutChanged takes a bitmask of changed areas. Bit 1
 * recomputes the bounds, the anchors, the label x positions and the icon point through
 * updateAnchors, while bits 32, 64 and 128 move the y of the matching label through placeLabel.
 * drawOverlay only reads these fields and skips any segment or icon whose points are not yet
 * finite.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.collection.lruCache
import androidx.collection.objectListOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isFinite
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter

import unnamed.BaseDrawNode
import unnamed.GuideState

class GuidePortraitPageOneDrawable(
    state: GuideState, private val painter: AsyncImagePainter
) : BaseDrawNode(state) {

    /**
     * Pairs an area bit with a reader of the label offset it controls, so placeLabel can keep the
     * current x while it replaces y.
     */
    data class TextAreaConfig(val area: Int, val getCurrentOffset: () -> Offset)

    private var bounds = Rect.Zero
    /**
     * Label offsets start Unspecified and become finite only once updateAnchors has set x and
     * placeLabel has set y; until then drawSegment skips them.
     */
    private var label1Offset = Offset.Unspecified
    private var anchor1Offset = Offset.Unspecified
    private var label2Offset = Offset.Unspecified
    private var anchor2Offset = Offset.Unspecified
    private var label3Offset = Offset.Unspecified
    private var anchor3Offset = Offset.Unspecified

    /**
     * Holds gradient brushes keyed by line length in pixels; three entries cover the three
     * segments even when all their lengths differ.
     */
    private val brushCache = lruCache<Float, Brush>(3)

    private val painterSize = 64.dp
    private var painterOffset = Offset.Unspecified

    private val areaConfigs = objectListOf(
        TextAreaConfig(32) { label1Offset },
        TextAreaConfig(64) { label2Offset },
        TextAreaConfig(128) { label3Offset },
    )

    /**
     * 225 is 1 + 32 + 64 + 128, the same bits that onLayoutChanged reacts to.
     */
    private val layerMask = 225

    override fun drawOverlay(scope: ContentDrawScope) {
        // Dim everything outside the portrait bounds
        scope.clipRect(
            bounds.left, bounds.top, bounds.right, bounds.bottom, ClipOp.Difference
        ) { drawRect(state.highlightColor) }

        // Content is drawn after the dim layer and before the segments and icon, so the segments
        // and icon appear on top of it.
        scope.drawContent()

        drawSegment(scope, label1Offset, anchor1Offset)
        drawSegment(scope, label2Offset, anchor2Offset)
        drawSegment(scope, label3Offset, anchor3Offset)

        val painterIntrinsicSize = painter.intrinsicSize

        // A non-positive intrinsic size, or one that compares false such as NaN, skips the icon,
        // which also avoids dividing by zero below.
        if (painterOffset.isFinite && painterIntrinsicSize.width > 0f && painterIntrinsicSize.height > 0f) {
            // Shifts the origin back by half the icon size so the 64dp icon is centred on
            // painterOffset.
            scope.translate(
                left = painterOffset.x - with(scope) { painterSize.toPx() } / 2,
                top = painterOffset.y - with(scope) { painterSize.toPx() } / 2
            ) {
                val scaleX =
                    painterSize.toPx() / painter.intrinsicSize.width
                val scaleY =
                    painterSize.toPx() / painter.intrinsicSize.height
                // Scaling about the origin maps the intrinsic size onto 64dp on each axis; for
                // example, at density 2 a 32x64 image is scaled by 4 horizontally and 2
                // vertically.
                scale(scaleX, scaleY, Offset.Zero) {
                    with(painter) { draw(painterIntrinsicSize) }
                }
            }
        }
    }

    override fun getLayerMask() = layerMask

    override fun onLayoutChanged(density: Density, coordinates: LayoutCoordinates, changedMask: Int) {
        if (changedMask and 1 != 0) {
            updateAnchors(density, coordinates)
        }

        // Each label's bit is tested separately, so several labels can move in one call.
        areaConfigs.forEach { config ->
            if (config.area and changedMask != 0) {
                placeLabel(density, config, coordinates)
            }
        }
    }

    /**
     * Returns without any change while area 1 has no coordinates. Anchors sit 16dp above the
     * portrait at 1/6, 1/2 and 5/6 of its width; for example, left 0 and right 600 give x values
     * of 100, 300 and 500.
     */
    fun updateAnchors(density: Density, coordinates: LayoutCoordinates) {
        val portraitCoord = state.getCoordinates(1)
        if (portraitCoord == null) return
        bounds = coordinates.localBoundingBoxOf(portraitCoord)

        val baseY = bounds.top - with(density) { 16.dp.toPx() }
        anchor1Offset = Offset(bounds.left + (bounds.right - bounds.left) / 6, baseY)
        anchor2Offset = Offset(bounds.left + (bounds.right - bounds.left) / 2, baseY)
        anchor3Offset = Offset(bounds.left + (bounds.right - bounds.left) * 5 / 6, baseY)

        // Only x is copied, so a y already set by placeLabel is kept.
        label1Offset = label1Offset.copy(x = anchor1Offset.x)
        label2Offset = label2Offset.copy(x = anchor2Offset.x)
        label3Offset = label3Offset.copy(x = anchor3Offset.x)

        // Puts the icon centre on the portrait's top edge, 16dp left of the one-third point.
        painterOffset = Offset(
            x = bounds.left + (bounds.right - bounds.left) / 3 - with(density) { 16.dp.toPx() }, y = bounds.top
        )
    }

    /**
     * Does nothing while the area has no coordinates; the when below assigns only for areas 32, 64
     * and 128, and any other value changes nothing.
     */
    fun placeLabel(density: Density, config: TextAreaConfig, coordinates: LayoutCoordinates) {
        val coord = state.getCoordinates(config.area)
        if (coord == null) return
        val bound = coordinates.localBoundingBoxOf(coord)
        // Label sits just below its text area
        val newOffset = config.getCurrentOffset().copy(y = bound.bottom + with(density) { 12.dp.toPx() })

        when (config.area) {
            32 -> {
                label1Offset = newOffset
            }

            64 -> {
                label2Offset = newOffset
            }

            128 -> {
                label3Offset = newOffset
            }
        }
    }

    private fun drawSegment(scope: DrawScope, p1: Offset, p2: Offset) {
        if (!p1.isFinite || !p2.isFinite) return
        // The label must be above its anchor; a label lower on screen draws no segment.
        if (p1.y > p2.y) return
        val radius = with(scope) { 6.dp.toPx() }
        // Line length between the start point and the circle drawn at the end point
        val distance = p2.y - p1.y - radius * 2
        // Example with a radius of 6px: a label at y 100 and an anchor at y 140 give 40 - 12 = 28,
        // which is long enough; an anchor at y 120 gives 8, which is below 12, so nothing is
        // drawn.
        if (distance < radius * 2) return
        scope.drawCircle(
            color = Color.White, radius = radius, center = p2, style = Stroke(
                width = with(scope) { 2.dp.toPx() }
            )
        )

        // The line runs down from the label and stops two radii above the ring's centre, which is
        // one radius above the ring's top.
        scope.translate(p1.x, p1.y) {
            val brush = getGradientBrush(distance)
            drawLine(brush, strokeWidth = 1.dp.toPx(), start = Offset.Zero, end = Offset(0f, distance))
        }
    }

    private fun getGradientBrush(distance: Float): Brush {
        var brush = brushCache.get(distance)
        if (brush == null) {
            val colors = listOf(Color.Transparent, Color.White)
            // The gradient spans 0 to distance in the translated space, going from transparent at
            // the label to white near the ring.
            brush = Brush.verticalGradient(colors, 0.0f, distance)
            brushCache.put(distance, brush)
        }
        return brush
    }
}
