/*
 * Returns checkSmearArea for the view, the given bitmap and the editor's current strokes.
 */
package unnamed

import android.graphics.Bitmap

/** 在 Default 调度器上执行的涂抹区校验。 */
internal class ValidateBitmapLambda(
    private val eraseView: EraseCanvasView,
    private val bitmap: Bitmap,
) {
    suspend operator fun invoke(): Boolean {
        return EraseCanvasView.checkSmearArea(eraseView, bitmap, eraseView.getEditorState().strokes)
    }
}
