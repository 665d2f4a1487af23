/*
 * Clears the dirty flag and strokes, refreshes history unless the shared cancel flag is set,
 * redraws, then calls onClose.
 */
package unnamed

import kotlin.jvm.internal.Ref

/** 点击关闭：重置状态后回调 onClose。 */
internal class CloseClickLambda(
    private val eraseView: EraseCanvasView,
    private val cancelled: Ref.BooleanRef,
    private val onClose: () -> Unit,
) {
    suspend operator fun invoke() {
        Logger3.e3("test_", "点击关闭")

        eraseView.setDirty(false);
        eraseView.getEditorState().strokes.clear()
        // The flag is read from the Ref at call time, so writes made after construction count.
        if (cancelled.element.not()) {
            eraseView.updateHistoryState()
        }
        eraseView.getCanvasView().invalidate()
        onClose()
    }
}
