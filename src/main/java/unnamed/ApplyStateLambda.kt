/*
 * Delegates to updateWindowOffset with the held smear state and the view's canvasView.
 */
package unnamed

/** 更新外部 Canvas 窗口偏移。 */
internal class ApplyStateLambda(
    private val smearState: SmearState,
    private val eraseView: EraseCanvasView,
) {
    suspend operator fun invoke() {
        updateWindowOffset(smearState, eraseView.canvasView)
    }
}
