/*
 * Finishes a smear apply. A cancel without loading reports false at once. Otherwise it applies the
 * pending smear and, in mode 2, validates the display bitmap and syncs the stroke state. It then
 * refreshes history unless cancelled, redraws, reports true, and hides loading if it was shown.
 */
package unnamed

import com.ralbenex.commont.liveeventbus.MessageBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ApplyResultLambda(
    private val cancelled: Boolean,
    private val loading: Boolean,
    private val callback: (suspend (Boolean) -> Unit)?,
    private val eraseView: EraseCanvasView,
) {
    suspend operator fun invoke() {
        if (cancelled && loading.not()) {
            callback?.invoke(false)
            return
        }
        eraseView.applyPendingSmear()
        val currentDisplay = eraseView.getDisplayBitmap()
        // 模式 2 且位图存在时，在后台校验并同步笔迹状态
        if (eraseView.getMode() == 2 && currentDisplay != null) {
            // Validation runs on the Default dispatcher, and execution resumes on the caller's
            // context before the view is touched again.
            val isValid = withContext(Dispatchers.Default) { ValidateBitmapLambda(eraseView, currentDisplay).invoke() }
            if (isValid) {
                eraseView.getEditorState().strokes.clear()
                eraseView.setStrokesEmpty((eraseView.getMode() == 2))
            } else {
                eraseView.setStrokesEmpty(false)
            }
            eraseView.getBusyConsumer()?.accept(isValid)
        }

        if (cancelled.not()) {
            eraseView.updateHistoryState()
        }
        eraseView.getCanvasView().invalidate()

        callback?.invoke(true)
        // A cancelled call with loading still takes this full path, and loading is hidden only
        // after the callback returns.
        if (loading) {
            MessageBus.hideLoad()
        }
    }
}
