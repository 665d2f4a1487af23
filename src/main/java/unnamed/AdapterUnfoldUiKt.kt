/*
 * Renders caller content in one of two layouts chosen by an integer orientation. Value 1 shows it
 * directly with true; any other value shows it with false inside a drawer that slides in and out
 * from below as openDrawer changes. Each branch keeps its saved state under its own key.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset

@Composable
fun AdapterUnfoldUI(
    orientation: Int,
    openDrawer: Boolean,
    content: @Composable (Boolean) -> Unit,
) {
    val saveableStateHolder = rememberSaveableStateHolder()

    if (orientation == 1) {
        saveableStateHolder.SaveableStateProvider("Landscape") {
            content(true)
        }
    } else {
        AnimatedVisibility(
            visible = openDrawer,
            modifier = Modifier.fillMaxWidth(),
            enter = slideIn {
                // The offset equals the content's full height, so the drawer starts and ends just
                // below its own bounds.
                IntOffset(0, it.height)
            },
            exit = slideOut {
                IntOffset(0, it.height)
            },
        ) {
            saveableStateHolder.SaveableStateProvider("Portrait") {
                content(false)
            }
        }
    }
}
