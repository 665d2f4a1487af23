/*
 * Switches the view to mode and passes its Int result to callback, resetting history first unless
 * keepHistory is set.
 */
package unnamed

import com.ralbenex.commont.liveeventbus.MessageBus

/** 切换模式并回调结果，必要时显示/隐藏 Loading。 */
internal class ToggleLambda(
    private val keepHistory: Boolean,
    private val eraseView: EraseCanvasView,
    private val callback: (Int) -> Unit,
    private val mode: Int,
) {
    suspend operator fun invoke(first: Boolean) {
        // Loading is shown only when first is false, and the same check hides it afterwards.
        if (first.not()) {
            MessageBus.showLoad()
        }
        if (keepHistory.not()) {
            eraseView.resetHistory()
        }
        eraseView.switchMode(mode).let {
            callback(it)
        }
        if (first.not()) {
            MessageBus.hideLoad()
        }
    }
}
