/*
 * Maps toggle callbacks onto render work. Primary and secondary run the start and end actions from
 * the setters, which do nothing until set. Press emits the renderer into taskQueue. Release calls
 * release on each queued task, and the filter keeps every task by returning true. Cancel updates
 * the queue with the renderer.
 */
package unnamed

import com.ralbenex.puzzle.render.PuzzleTouchRender

class TouchRenderController(private val renderer: PuzzleTouchRender) : ToggleController() {
    private val taskQueue = ContentEmitter<PuzzleTouchRender, RenderTask>()

    private var startAction: suspend () -> Unit = {}
    private var endAction: suspend () -> Unit = {}

    override suspend fun onPrimary() {
        startAction()
    }

    override suspend fun onSecondary() {
        endAction()
    }

    override suspend fun onPress() {
        taskQueue.emit(
            renderer
        )
    }

    override suspend fun onRelease() {
        taskQueue.filter { task ->
            task.release()
            true
        }
    }

    override suspend fun onCancel() {
        taskQueue.update(
            renderer,
        )
    }

    fun setStartAction(action: suspend () -> Unit) {
        startAction = action
    }

    fun setEndAction(action: suspend () -> Unit) {
        endAction = action
    }
}
