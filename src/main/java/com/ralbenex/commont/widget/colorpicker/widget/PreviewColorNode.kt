/*
 * Draws a color preview over a node's content, clipped to a rounded rectangle, or to an oval when
 * the radius is large enough. Opaque colors fill the area directly. Translucent ones are laid over
 * a black background with a white lower-right triangle so their transparency shows. The clip and
 * triangle paths are cached and rebuilt only when the size or corner radius changes. Updates go
 * through setColorAndRadius, which requests its own redraw.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class PreviewColorNode(
    private var color: Color,
    private var cornerRadius: Dp,
) : Modifier.Node(), DrawModifierNode {

    private var autoInvalidate: Boolean = false
    /**
     * Stays false so updates don't redraw automatically. setColorAndRadius calls invalidateDraw
     * only when the color or radius actually changed.
     */
    override val shouldAutoInvalidate: Boolean
        get() {
            return autoInvalidate
        }

    companion object {
        private fun createPath(): Path = Path()
    }

    private val clipPath: Path by lazy { createPath() }
    private val stripePath: Path = Path()
    private val checkerDarkColor: Color = Color.Black
    private val checkerLightColor: Color = Color.White
    private var lastSize: Size = Size.Zero
    /**
     * Starts true so the first clipped draw builds clipPath.
     */
    private var pathDirty: Boolean = true

    private fun markPathDirty() {
        pathDirty = true
    }

    private inline fun DrawScope.drawClipped(crossinline block: () -> Unit) {
        // A radius of zero or less draws without clipping and never builds clipPath.
        if (cornerRadius.value <= 0f) {
            block()
            return
        }
        rebuildClipPath(this, size.width, size.height)
        clipPath(
            path = clipPath, clipOp = ClipOp.Intersect
        ) {
            block()
        }
    }

    fun drawPreview(scope: DrawScope) {
        val drawColor = color

        // Any alpha under 0.999 gets the two-tone background. The color is drawn last so it tints
        // both halves.
        if (color.alpha < 0.999f) {

            scope.drawRect(checkerDarkColor)
            scope.drawPath(stripePath, checkerLightColor)
            scope.drawRect(drawColor)
        } else {

            scope.drawRect(drawColor)
        }
    }

    override fun ContentDrawScope.draw() {

        drawContent()

        val width = size.width
        val height = size.height
        if (width <= 0f || height <= 0f) return


        // A size change invalidates both paths. The triangle is rebuilt at once, and the clip is
        // rebuilt lazily in drawClipped.
        if (lastSize != size) {
            markPathDirty()
            buildStripePath(width, height)
            lastSize = size
        }

        drawClipped {
            drawPreview(this)
        }
    }

    fun setColorAndRadius(newColor: Color, newRadius: Dp) {
        val colorChanged = color != newColor
        val radiusChanged = cornerRadius != newRadius
        color = newColor
        cornerRadius = newRadius
        if (radiusChanged) {
            markPathDirty()
        }
        if (colorChanged || radiusChanged) {
            invalidateDraw()
        }
    }

    private fun rebuildClipPath(density: Density, width: Float, height: Float) {
        if (!pathDirty) return

        // pathDirty stays set, so a later positive radius still triggers a rebuild.
        if (cornerRadius.value <= 0f) return


        pathDirty = false
        val radiusPx = with(density) { cornerRadius.toPx() }
        val minSide = minOf(width, height)

        clipPath.reset()
        val rect = Rect(0f, 0f, width, height)
        // For a 40x40 px area at density 2, 20 dp gives 40 px, and 80 >= 40 selects an oval. 4 dp
        // gives 8 px, and 16 < 40 keeps a rounded rectangle.
        if (radiusPx * 2f >= minSide) {
            // ellipse -> circle/oval
            clipPath.addOval(rect)
        } else {
            clipPath.addRoundRect(RoundRect(rect, CornerRadius(radiusPx)))
        }
    }

    private fun buildStripePath(width: Float, height: Float) {
        stripePath.reset()
        // Traces the triangle through the top-right, bottom-right and bottom-left corners,
        // covering the lower-right half.
        stripePath.moveTo(width, 0f)
        stripePath.lineTo(width, height)
        stripePath.lineTo(0f, height)
        stripePath.close()
    }
}
