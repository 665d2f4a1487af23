/*
 * Recycles the replaced bitmap unless it is the original, ends editing and redraws, with the
 * overlay enabled only when the handles are not being held.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class CommitTask(
    private val previous: ImageWrapper?,
    private val editor: PhotoEditor
) {
    suspend operator fun invoke(scope: CoroutineScope) {

        if (previous !== editor.originalBitmap) {
            previous?.recycle()
        }
        val flag = editor.touchController.isHolding()
        if (flag) {
            editor.needsRedraw = false
        } else {
            editor.needsRedraw = true
        }
        editor.setEditing(false)
        editor.view.invalidate()
    }
}
