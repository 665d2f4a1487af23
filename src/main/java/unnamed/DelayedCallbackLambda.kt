/*
 * Forwards the stored mode, the flag true and the callback to the view's switchMode.
 */
package unnamed

/** 切换模式并把结果回调。 */
internal class DelayedCallbackLambda(
    private val callback: (Int) -> Unit,
    private val eraseView: EraseCanvasView,
    private val mode: Int,
) {
    suspend operator fun invoke() {
            eraseView.switchMode(mode, true, callback)
    }
}
