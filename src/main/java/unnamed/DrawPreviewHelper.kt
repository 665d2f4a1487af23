/*
 * Draws a before/after divider: a vertical line at the state's scaled width across the full canvas
 * height, then the handle painter centered on that line at half the height.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.photorecover.definition.ui.preview.DefinitionPreviewState

// Draws the vertical divider line and centers the handle icon on it
fun drawPreview(scope: DrawScope, state: DefinitionPreviewState, pointIcon: Painter) {
    val scaledWidth = state.getScaledWidth()

    scope.drawContext.canvas.drawLine(
        Offset(scaledWidth, 0f),
        Offset(scaledWidth, scope.size.height),
        state.getStrokePaint()
    )
    val pointWidth = with(scope) { state.getHandleSize().toSize() }.width
    val pointHeight = with(scope) { state.getHandleSize().toSize() }.height

    val context = scope.drawContext
    val canvasSize = context.size
    context.canvas.save()
    try {
        // With scaledWidth 200, a 40×40 handle and height 800, the handle is drawn at (180, 380).
        context.transform.translate(
            left = scaledWidth - pointWidth / 2,
            top = (context.transform.size.height / 2) - pointHeight / 2
        )
        with(pointIcon) {
            scope.draw(with(scope) { state.getHandleSize().toSize() })
        }
    } finally {
        // Runs in finally, so the translation is undone and the size restored even if drawing
        // throws.
        context.canvas.restore()
        context.size = canvasSize
    }
}
