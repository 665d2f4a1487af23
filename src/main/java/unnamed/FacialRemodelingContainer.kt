package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * The face-remodeling panel's layout, filled by FacialRemodelingUI's slots. In landscape ([page]
 * is a landscape window mode) the panel is a column: categories, the effect list taking the
 * remaining height, the skin switch, the slider and the face button. In portrait the face button
 * and skin switch row and the (translucent) slider sit above the categories and the effect list;
 * [onPageSelected] receives the height in pixels of that part, which lies over the picture.
 */
@Composable
fun FacialRemodelingContainer(
    modifier: Modifier = Modifier,
    page: Int,
    top: @Composable () -> Unit,
    center: @Composable () -> Unit,
    sliderBottom: @Composable () -> Unit,
    skinSwitch: @Composable () -> Unit,
    buttonBottom: @Composable () -> Unit,
    onPageSelected: (Int) -> Unit,
) {
    if (WindowMode.Companion.getWPA(page)) {
        Column(modifier = modifier) {
            top()
            Box(modifier = Modifier.weight(1f)) { center() }
            skinSwitch()
            sliderBottom()
            buttonBottom()
        }
    } else {
        Column(modifier = modifier) {
            Column(modifier = Modifier.fillMaxWidth().onSizeChanged { onPageSelected(it.height) }) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    buttonBottom()
                    Spacer(modifier = Modifier.weight(1f))
                    skinSwitch()
                }
                sliderBottom()
            }
            top()
            center()
        }
    }
}
