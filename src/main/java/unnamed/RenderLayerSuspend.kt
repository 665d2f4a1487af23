/*
 * Redraws into the given bitmap: clears a pooled canvas, draws the wrapped image, then draws each
 * touch target except the selected sticker through the inverse of the canvas view's matrix.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color

internal suspend fun BeautifyMaskController.renderLayerSuspend(
    bitmap: Bitmap?,
    drawContext: ImageWrapper,
    layers: List<TouchTarget>,
    skewWindowStack: SkewWindowStack
) {
    val canvas = CanvasPool.obtainCanvas()
    bitmap?.let(canvas::setBitmap)
    // CLEAR mode makes every pixel transparent, whatever the color argument.
    canvas.drawColor(Color.WHITE, android.graphics.PorterDuff.Mode.CLEAR)
    drawContext.draw(canvas)
    // Fills the shared inverseMatrix; if the view matrix is not invertible, inverseMatrix keeps
    // its previous contents.
    canvasView.currentMatrix().invert(inverseMatrix)
    val checkpoint = canvas.save()
    canvas.concat(inverseMatrix)
    try {
        canvas.setDrawFilter(drawFilter)
        // The currently selected layer is skipped here
        layers.forEach { layer ->
            if (layer != skewWindowStack.selectedStickerOrNull) {
                layer.drawDrawable(canvas, strokePaint)
            }
        }
    } finally {
        // Restoring to the saved count undoes the concat even when a layer draw throws.
        canvas.restoreToCount(checkpoint)
    }
    CanvasPool.recycleCanvas(canvas)
}
