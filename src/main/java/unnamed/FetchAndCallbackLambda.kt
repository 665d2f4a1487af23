/*
 * Runs the view's canvasTask against the view, passes its Int result to pendingCallback, then
 * invalidates the canvas.
 */
package unnamed

/** 执行画布任务并回调其结果，随后重绘画布。 */
internal class FetchAndCallbackLambda(
    private val pendingCallback: (Int) -> Unit,
    private val eraseView: EraseCanvasView,
) {
    suspend operator fun invoke() {
        pendingCallback(eraseView.canvasTask.execute(eraseView))
        eraseView.getCanvasView().invalidate()
    }
}
