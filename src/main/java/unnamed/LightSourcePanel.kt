package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.newphotofix.R

/**
 * Bottom panel of the light-source tool: a brighten tab and a darken tab (the controller's tab 0 and
 * 1) over the shared brush panel.
 */
@Composable
fun LightSourcePanel(
    state: State<Int>,
    controller: LightSourceFragment,
    modifier: Modifier = Modifier,
) {
    val icons = remember { listOf(R.drawable.imagefix_light_up, R.drawable.imagefix_light_down) }
    val hiddenIcons = remember { listOf(R.drawable.imagefix_light_up_hide, R.drawable.imagefix_light_down_hide) }
    val labels = remember { listOf(R.string.imagefix_light_up, R.string.imagefix_light_down) }
    BasicPaint(controller, icons, hiddenIcons, labels, modifier, state.value)
}
