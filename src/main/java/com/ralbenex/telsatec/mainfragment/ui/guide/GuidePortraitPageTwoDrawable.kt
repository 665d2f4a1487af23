/*
 * Draws a second guide overlay that dims everything outside one highlighted area and runs a
 * vertical fading line, marked by four dots, down through a column of text areas. onLayoutChanged
 * tests each area bit in changedMask on its own and stores only the coordinates that drawing
 * needs. These are the dim bounds and line end from 0x2, the line start from 0x20, and one dot y
 * from each of 0x20, 0x40, 0x80 and 0x100. Positions stay 0 until their area reports, and
 * drawOverlay just reads them.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.collection.lruCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import unnamed.BaseDrawNode
import unnamed.GuideState

class GuidePortraitPageTwoDrawable(state: GuideState) : BaseDrawNode(state) {
    private var bounds = Rect.Zero

    private val brushCache = lruCache<Float, Brush>(3)

    /**
     * 0x1e2 is 0x2 + 0x20 + 0x40 + 0x80 + 0x100, the bits that onLayoutChanged checks.
     */
    private val layerMask = 0x1e2
    private var startX = 0f; private var labelY = 0f; private var baselineY = 0f
    private var dot1Y = 0f; private var dot2Y = 0f; private var dot3Y = 0f; private var dot4Y = 0f


    override fun drawOverlay(scope: ContentDrawScope) {
        // Dim everything outside the highlighted bounds
        scope.clipRect(
            bounds.left, bounds.top, bounds.right, bounds.bottom, ClipOp.Difference
        ) { drawRect(state.highlightColor) }
        scope.drawContent()
        // Drawing is translated to the line start, so every dot y is measured relative to labelY.
        scope.translate(startX, labelY) {
            // The line length is baselineY - labelY; for example, labelY 200 and baselineY 900
            // give a 700px line, and the brush is cached under that length.
            val brush = getGradientBrush(baselineY - labelY)
            drawLine(brush, strokeWidth = 1.dp.toPx(), start = Offset.Zero, end = Offset(0f, baselineY - labelY))

            val strokeSize = 1.5.dp.toPx()
            val style = Stroke(strokeSize)
            // This is passed as drawCircle's radius, so the dots are 12dp across.
            val dotSize = 6.dp.toPx()
            drawCircle(Color.White, dotSize, Offset(0f, dot1Y - labelY))
            drawCircle(Color.White, dotSize, Offset(0f, dot2Y - labelY))
            drawCircle(Color.White, dotSize, Offset(0f, dot3Y - labelY))
            // The last dot uses the stroke style, so it is drawn as a ring and not a filled dot.
            drawCircle(Color.White, dotSize, Offset(0f, dot4Y - labelY), style = style)
        }
    }

    override fun getLayerMask(): Int {
        return layerMask
    }

    override fun onLayoutChanged(density: Density, coordinates: LayoutCoordinates, changedMask: Int) {
        if (changedMask and 0x2 != 0) {
            val coord = state.getCoordinates(0x02)
            if (coord != null) {
                bounds = coordinates.localBoundingBoxOf(coord)
                // The line ends at the bottom of the highlighted area.
                baselineY = bounds.bottom
            }
        }

        if (changedMask and 0x20 != 0) {
            val coord = state.getCoordinates(0x20)
            if (coord != null) {
                val bound = coordinates.localBoundingBoxOf(coord)

                dot1Y = bound.center.y
                // The line starts 60dp above area 0x20 and at half that area's left x, which is
                // midway between the local left edge and the area.
                labelY = bound.top - with(density) { 60.dp.toPx() }
                startX = bound.left / 2
            }
        }


        if (changedMask and 0x40 != 0) {
            val coord = state.getCoordinates(0x40)
            if (coord != null) {
                val bound = coordinates.localBoundingBoxOf(coord)
                dot2Y = bound.center.y
            }
        }

        if (changedMask and 0x80 != 0) {
            val coord = state.getCoordinates(0x80)
            if (coord != null) {
                val bound = coordinates.localBoundingBoxOf(coord)
                dot3Y = bound.center.y
            }
        }

        if (changedMask and 0x100 != 0) {
            val coord = state.getCoordinates(0x100)
            if (coord != null) {
                val bound = coordinates.localBoundingBoxOf(coord)
                dot4Y = bound.center.y
            }
        }
    }

    private fun getGradientBrush(distance: Float): Brush {
        var brush = brushCache.get(distance)
        if (brush == null) {
            val colors = listOf(Color.Transparent, Color.White, Color.Transparent)
            // Transparent, white, transparent makes the line fade out at both ends across 0 to
            // distance.
            brush = Brush.verticalGradient(colors, 0.0f, distance)
            brushCache.put(distance, brush)
        }
        return brush
    }
}
