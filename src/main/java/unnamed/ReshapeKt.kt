/*
 * Builds the reshape screen by passing the view model into ReshapeScaffold's bottom, control and
 * floating-button slots. The width value is also used as the window mode.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralbenex.bodybeautify.controller.reshape.ui.ReshapeOptionsBar
import com.ralbenex.commont.base.windowadapter.WindowMode

@Composable
fun Reshape(modifier: Modifier = Modifier, viewModel: SelectionViewModel, width: Int) {

    ReshapeScaffold(
        containerModifier = modifier.withOptionalBackground(width),
        windowMode = width,
        bottomContent = { ReshapeOptionsBar(viewModel,it) },
        controlContent = { ReshapeSlider(viewModel,it) },
        floatingButtonContent = { ReshapeFloatingButton(viewModel,it) }
    )
}

/**
 * Fills the screen with white only when WindowMode.getWPA accepts the mode; otherwise the modifier
 * is returned unchanged.
 */
@Stable
 fun Modifier.withOptionalBackground(windowMode: Int) : Modifier{
    return if (WindowMode.Companion.getWPA(windowMode)) fillMaxSize().background(Color.White) else this
}
