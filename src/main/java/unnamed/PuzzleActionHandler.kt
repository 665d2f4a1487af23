package unnamed

import androidx.compose.ui.graphics.Color
import com.ralbenex.puzzle.render.PuzzleTouchRender

/**
 * The puzzle editor's hand-offs to its host screen: the action the host runs when the editor is
 * done with it (the host's dismiss) and where a picked colour goes. The view model sets both from
 * its host and clears them when the host leaves.
 */
class PuzzleActionHandler(private val render: PuzzleTouchRender) {

    private var actionHandler: () -> Unit = {}

    private var colorHandler: (Color) -> Unit = {}

    fun setActionHandler(handler: () -> Unit) {
        actionHandler = handler
    }

    fun setColorHandler(handler: (Color) -> Unit) {
        colorHandler = handler
    }

    // Runs the host's action; the canvas is redrawn first so it shows the final state.
    fun performAction() {
        render.invalidate()
        actionHandler()
    }

    fun deliverColor(color: Color) {
        colorHandler(color)
    }
}
