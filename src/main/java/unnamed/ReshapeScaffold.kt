package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The reshape panel's frame: the floating button at the end of its own row, the control (slider)
 * below it and the options bar at the bottom. Each slot gets the window mode.
 */
@Composable
fun ReshapeScaffold(
    containerModifier: Modifier = Modifier,
    windowMode: Int,
    bottomContent: @Composable (Int) -> Unit,
    controlContent: @Composable (Int) -> Unit,
    floatingButtonContent: @Composable (Int) -> Unit,
) {
    Column(modifier = containerModifier) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            floatingButtonContent(windowMode)
        }
        controlContent(windowMode)
        bottomContent(windowMode)
    }
}
