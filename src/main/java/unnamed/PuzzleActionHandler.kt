package unnamed

import androidx.compose.ui.graphics.Color
import com.ralbenex.puzzle.render.PuzzleTouchRender

/**
 * The puzzle editor's hand-offs: the action the host screen runs when the editor is done with it
 * (the host's dismiss) and where a picked colour goes, which the view model sets from its host and
 * clears when the host leaves; and what the editor page does on back and after a save.
 */
@Suppress("UNUSED_PARAMETER")
class PuzzleActionHandler(render: PuzzleTouchRender) {

    private var actionHandler: () -> Unit = {}

    private var colorHandler: (Color) -> Unit = {}

    private var backHandler: () -> Unit = {}

    private var savedHandler: () -> Unit = {}

    fun setActionHandler(handler: () -> Unit) {
        actionHandler = handler
    }

    fun setColorHandler(handler: (Color) -> Unit) {
        colorHandler = handler
    }

    fun setOnBack(handler: () -> Unit) {
        backHandler = handler
    }

    fun setOnSaved(handler: () -> Unit) {
        savedHandler = handler
    }

    // The page's back button
    fun back() {
        backHandler()
    }
}
