/*
 * Recycles the replaced image wrapper, unless it is the editor's original bitmap.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class ClearTask(
    private val previous: ImageWrapper?,
    private val editor: PhotoEditor
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (previous !== editor.originalBitmap) {
            previous?.recycle()
        }
    }
}
