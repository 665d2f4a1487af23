package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * The skin tone panel (Kotlin form of SkinToneScaffoldKt.java, which stays out beside it): the
 * action buttons, slider, tone list and, in the default window mode, the colour palette, each in
 * a box with its index as layout id, laid out by [PanelMeasurePolicy]. Each part gets the current
 * window [mode].
 */
@Composable
fun skinToneScaffold(
    modifier: Modifier,
    mode: Int,
    actionButtons: @Composable (Int) -> Unit,
    slider: @Composable (Int) -> Unit,
    materialColor: @Composable (Int) -> Unit,
    colorPalette: @Composable (Int) -> Unit,
) {
    // One state tracks the latest mode; the remembered policy reads it, so it is never rebuilt.
    val state = rememberUpdatedState(mode)
    val measurePolicy = remember { PanelMeasurePolicy(state) }
    val current by state
    Layout(
        content = {
            Box(Modifier.layoutId(0)) { actionButtons(current) }
            Box(Modifier.layoutId(1)) { slider(current) }
            Box(Modifier.layoutId(2)) { materialColor(current) }
            // The fourth part is composed only in the window modes that show it.
            if (WindowMode.Companion.getWPA(current)) {
                Box(Modifier.layoutId(3)) { colorPalette(current) }
            }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
