/*
 * Turns pinch scaling into a size change: the item's size becomes the editor's sizeFactor times
 * the scale factor, and the view is invalidated only when the size changes.
 */
package unnamed

import android.view.MotionEvent

internal class ScaleListener(private val editor: PhotoEditor) : TouchGestureDetector.NoOpGestureListener() {
    override fun onScale(event: MotionEvent, detectorScaleFactor: Float, focusX: Float, focusY: Float) {
        editor.needsRedraw = true
        editor.item?.getSettings()?.let { settings ->
            val previous = settings.getSize()
            settings.setSize(editor.sizeFactor * detectorScaleFactor)
            if (previous == settings.getSize()) {
                return
            }
            this.editor.view.invalidate()
        }
    }
}
