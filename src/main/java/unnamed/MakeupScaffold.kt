package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId

/**
 * The makeup panel's layout (Kotlin form of MakeupScaffoldKt.java, which stays out of the build
 * beside it): the four panes, each a top-start box tagged with layout id 0 to 3 and given the
 * window mode, are placed by [ToneLayoutPolicy] for that mode (buttons right-aligned in portrait,
 * bottom-right in landscape).
 */
@Composable
fun MakeupScaffold(
    modifier: Modifier = Modifier,
    mode: Int,
    buttonsContent: @Composable (Int) -> Unit,
    intensitySliderContent: @Composable (Int) -> Unit,
    materialPanelContent: @Composable (Int) -> Unit,
    subControllerContent: @Composable (Int) -> Unit,
) {
    val modeState = rememberUpdatedState(mode)
    val measurePolicy = remember { ToneLayoutPolicy(modeState) }
    Layout(
        content = {
            Box(Modifier.layoutId(0), contentAlignment = Alignment.TopStart) { buttonsContent(modeState.value) }
            Box(Modifier.layoutId(1), contentAlignment = Alignment.TopStart) { intensitySliderContent(modeState.value) }
            Box(Modifier.layoutId(2), contentAlignment = Alignment.TopStart) { materialPanelContent(modeState.value) }
            Box(Modifier.layoutId(3), contentAlignment = Alignment.TopStart) { subControllerContent(modeState.value) }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
