package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.controller.BaseController

/** The panel of the puzzle tool in use; [land] is 1 in landscape. */
@Composable
fun ControllerUi(modifier: Modifier, land: Int, controller: BaseController, model: PuzzleViewModel) {
    Box(modifier) {
        controller.Render(model, land)
    }
}
