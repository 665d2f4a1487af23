/*
 * Renders one selectable name in a lazy list of beauty options and hands its clicks to an
 * ItemClickAction. The highlight is read from the controller's current option index. The list
 * states, coroutine scope and selected-index state are not used for drawing; they are passed
 * unchanged to the click action so that it can act on both lists.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R
import kotlinx.coroutines.CoroutineScope

class PageItemContent(
    private val options: List<*>,
    private val controller: LandscapeController,
    private val items: List<BeautyItem>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val tagListState: LazyListState,
    private val selectedIndex: MutableIntState
) {
    @Composable
    fun composeItem(scope: LazyItemScope, index: Int) {
        // options is an untyped list, so each entry is cast here; a non-BeautyOption entry throws
        // ClassCastException, and index must lie within options.
        val option = options[index] as BeautyOption
        // The highlight follows controller.currentOptionIndex, not selectedIndex, so the row looks
        // selected only once the controller reports this index.
        val selected = index == controller.currentOptionIndex
        val itemModifier = Modifier
            .height(30.dp)
            .padding(horizontal = 5.dp)
            .clickable(
                onClick =
                    ItemClickAction(
                        controller,
                        index,
                        items,
                        coroutineScope,
                        listState,
                        tagListState,
                        selectedIndex,
                    ),
            )

        Box(
            modifier = itemModifier,
            contentAlignment = Alignment.Center,
        ) {
            // The selected row uses the app's select colour and every other row uses plain white.
            val textColor =
                if (selected) colorResource(R.color.main_select_color) else Color.White
            Text(
                text = stringResource(option.nameResId),
                color = textColor,
                fontSize = 12.sp,
            )
        }
    }
}
