/*
 * Renders one text-only cell of a lazy list for a BeautyOption, shaped as an item-content function
 * taking the lazy scope, the index, a Composer and an int. The label comes from options[index] and
 * turns the select color when the index equals the controller's selected index; otherwise it is
 * white. A click runs a remembered ScrollToItemAction built from the controller, the items list,
 * both list states, the item count and focusIndex.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R

/**
 * 列表中的文字项，选中项高亮。
 */
class ItemTextRenderer(
    private val options: List<BeautyOption>,
    private val controller: LandscapeController,
    private val items: List<BeautyOption>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val secondListState: androidx.compose.foundation.lazy.LazyListState,
    private val itemCount: Int,
    private val focusIndex: androidx.compose.runtime.MutableIntState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        index: Int,
        composer: Composer,
        p4: Int
    ) {
        // options supplies the label, while items is passed only to the click action. An index
        // beyond options.size throws even if items is longer.
        val option = options[index]
        // The selection is compared on every recomposition against whatever getSelectedIndex
        // currently returns.
        val isSelected = (index == controller.getSelectedIndex())
        // itemCount and focusIndex are not remember keys, so the cached action keeps the values
        // from when one of the six keys last changed.
        val onClick = remember(controller, index, items, scope, listState, secondListState) {
            ScrollToItemAction(
                controller = controller,
                index = index,
                items = items,
                scope = scope,
                listState = listState,
                secondListState = secondListState,
                itemCount = itemCount,
                focusIndex = focusIndex
            )
        }
        // Each cell is a fixed 74 by 30dp box. Because padding precedes clickable, the 4dp side
        // margins and 8dp top and bottom margins do not react to taps.
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp, vertical = 8.dp)
                .width(74.dp)
                .height(30.dp)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // There is no maxLines limit, so a long name can wrap past the fixed 30dp height.
            Text(
                text = stringResource(option.nameResId),
                color = if (isSelected) colorResource(R.color.main_select_color) else Color.White,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

}
