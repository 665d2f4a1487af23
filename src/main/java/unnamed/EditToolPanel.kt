package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.newphotofix.R

/**
 * Bottom panel of the colour tool: a stronger-colour tab and a weaker-colour tab (the controller's
 * page 0 and 1) over the shared brush panel.
 */
@Composable
fun EditToolPanel(
    state: State<Int>,
    controller: ColorAdjustFragment,
    modifier: Modifier = Modifier,
) {
    val icons = remember { listOf(R.drawable.imagefix_color_up, R.drawable.imagefix_color_down) }
    val hiddenIcons = remember { listOf(R.drawable.imagefix_color_up_hide, R.drawable.imagefix_color_down_hide) }
    val labels = remember { listOf(R.string.imagefix_color_up, R.string.imagefix_color_down) }
    BasicPaint(controller, icons, hiddenIcons, labels, modifier, state.value)
}
