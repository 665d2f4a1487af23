/*
 * Shows the crop bottom bar with UI state built from the crop page, and lets the bar fill the
 * whole space when the crop mode is 1.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.commont.render.crop.CropBottomBar
import com.ralbenex.commont.render.crop.CropUIState

@Composable
fun Crop(cropState: State<Int>, cropPage: CropPageView, modifier: Modifier) {
    // Keyed on cropPage, so isLandscape is read only when the page changes, not on every
    // recomposition.
    val cropUIState = remember(cropPage) {
        CropUIState(cropPage.isLandscape, cropPage)
    }
    val mode = cropState.value
    // Reading cropState.value here recomposes the bar whenever the mode changes.
    CropBottomBar(modifier.consumeOtherPointers().then(if (mode == 1) Modifier.fillMaxSize() else Modifier), cropUIState, mode)
}
