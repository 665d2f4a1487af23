/*
 * Shows the puzzle tip in a popup placed by PuzzlePopupPositionProvider and calls dismiss after a
 * fixed delay; a dismiss request from the popup itself only disables touch on the view model.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Popup
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.ui.PuzzlePopupPositionProvider
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun showPuzzleTip(vm: PuzzleViewModel, dismiss: () -> Unit) {
    val provider = remember(vm) { PuzzlePopupPositionProvider() }
    Popup(
        popupPositionProvider = provider,
        onDismissRequest = {
            vm.touchEnabled.value = false
        },
        content = PuzzleTipSingletons.tipContent
    )

    // Dismiss the tip automatically after five seconds.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once; if the tip leaves composition first, the delay is
        // cancelled and dismiss never runs.
        delay(5.seconds)
        dismiss.invoke()
    }
}
