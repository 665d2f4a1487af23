/*
 * Renders a horizontal, scrollable row of material categories, with a leading "all" entry followed
 * by one text tab per category. The state-holder overload maps a MuscleClassificationState onto
 * the stateless overload, which builds the row and sends every tap through one handler. That
 * handler reports the selection, clears the category's new-mark and scrolls the tapped tab toward
 * the centre, in that order. A selected index of -1 means the leading entry is selected. Tabs
 * whose filter returns true carry a small red dot.
 */
package unnamed

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.bodybeautify.controller.muscle.state.MuscleClassificationState
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.collection.ui.CollectionItem
import kotlinx.coroutines.launch

@Composable
fun MuscleClassification(
    modifier: Modifier = Modifier,
    state: MuscleClassificationState
) {
    // Items and selected index are passed as lambdas, so the values are read inside the stateless
    // overload rather than here.
    MuscleClassification(
        modifier = modifier,
        state = state.listState,
        items = { state.materials },
        filter = state::isClassificationNew,
        clearFuncTag = state::clearNewMark,
        selectedIndex = { state.selectedIndex },
        onItemClick = state::selectIndex
    )
}

@Composable
fun MuscleClassification(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    items: () -> List<MaterialTypeBean>,
    filter: (MaterialTypeBean) -> Boolean,
    clearFuncTag: (MaterialTypeBean) -> Unit,
    selectedIndex: () -> Int,
    onItemClick: (Int, MaterialTypeBean?) -> Unit,
) {
    val list = items()
    // Gap between tabs comes from a state derived from the list state, with 10.dp as its argument.
    val spaceState = with(ComposeLayoutUtils) { state.calculateOptimalSpacingState(10.dp) }
    val selectedIndex = selectedIndex()

    val coroutineScope = rememberCoroutineScope()
    // The handler below is remembered without keys, so it reads callbacks through these updated
    // states to always call the latest ones passed in.
    val currentOnItemClick by rememberUpdatedState(onItemClick)
    val currentClearFuncTag by rememberUpdatedState(clearFuncTag)
    // 第 0 项为“全部”，所以滚动目标位置是 index + 1
    val handleItemClick: (Int, MaterialTypeBean?) -> Unit = remember {
        { index, bean ->
            currentOnItemClick(index, bean)
            // Only real categories have a mark to clear; the "all" entry passes null and skips
            // this.
            bean?.let { currentClearFuncTag(it) }
            // List index 2 scrolls to row position 3, and the "all" entry's -1 scrolls to position
            // 0.
            coroutineScope.launch { with(ComposeLayoutUtils) { state.scrollToItemCentered(index + 1) } }
        }
    }

    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 24.dp),  // 最小高度保证,
        state = state,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(spaceState.value),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading "all" entry, shown as selected only when the selected index is -1.
        item {
            CollectionItem(
                isCollected = selectedIndex == -1,
                onClick = { handleItemClick(-1, null) }
            )
        }

        // The index here is the position in the list, not in the row, so it matches selectedIndex
        // directly.
        itemsIndexed(list) { index, item ->
            val showFuncTag = filter(item)
            val isSelect = selectedIndex == index
            MuscleClassificationItem(
                item = item,
                showFuncTag = showFuncTag,
                isSelect = isSelect,
                onClick = { handleItemClick(index, item) }
            )
        }
    }
}

@Composable
private fun MuscleClassificationItem(
    item: MaterialTypeBean,
    showFuncTag: Boolean,
    isSelect: Boolean,
    onClick: () -> Unit
) {
    // Clicks are disabled on the selected tab, so tapping it again does not re-run the handler or
    // the scroll.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 4.dp)
            .clickable(enabled = !isSelect) { onClick() }
    ) {
        Text(
            //如果翻译异常，就只显示默认的
            text = item.languageBean.getResult() ?: "",
            color = if (isSelect) Color(0xFF3D73FF) else Color(0xCC0F172A),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        if (showFuncTag) {
            // A 4.dp red dot is aligned to the top end and shifted 5.dp further right, past the
            // text's edge.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 5.dp)
                    .size(4.dp)
                    .background(color = Color.Red, shape = CircleShape)
            )
        }
    }
}

@Preview
@Composable
fun MuscleClassificationPreview() {
    // Writes a message through three separate logging paths whenever the preview is composed.
    Logger3.e3("=============>")
    println("hello-=-=-=-=-=-=-=-=")
    Log.e("hello", "world")

    // Seven identical categories with filter always true and index 0 selected show the first tab
    // highlighted and a dot on every tab.
    return MuscleClassification(
        modifier = Modifier
            .background(Color.White),
        items = {
            listOf(
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
                MaterialTypeBean("1", "{\"en\":\"Children's Day\",\"zh\":\"儿童节\"}", "", ""),
            )
        },
        filter = { true },
        clearFuncTag = {},
        selectedIndex = { 0 },
        onItemClick = { _, _ -> },
    )
}
