/*
 * Wraps a Compose Outline as a Painter that strokes the outline with the given brush and stroke
 * style, and reports width by height as its intrinsic size.
 */
package com.telsatec.oneclickcutout.controller.stoke.outline

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter

data class OutlinePainter(
    val outline: Outline,
    val width: Float,
    val height: Float,
    val brush: Brush,
    val stroke: Stroke,
    val isSoft: Boolean = false
) : Painter() {

    /**
     * Fixed at construction from width and height, not from the outline's own bounds, so layouts
     * that size painters by it reserve exactly that area.
     */
    override val intrinsicSize: Size = Size(width, height)

    override fun DrawScope.onDraw() {
        if (isSoft) {
            throw NotImplementedError("Soft outline drawing is not implemented yet.")
        } else {

            drawOutline(
                outline = outline,
                brush = brush,
                style = stroke
            )
        }
    }
}
