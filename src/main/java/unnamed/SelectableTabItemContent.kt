/*
 * Draws one tab of a filter group list as a fixed 74×30 dp clickable box with a centered label,
 * colored by whether its index equals the picker's selected index. A tap runs a ScrollAction built
 * from the picker state, the tab list, a coroutine scope, two list states and the pending index,
 * remembered across recompositions.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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
import kotlinx.coroutines.CoroutineScope

/**
 * 可选择的Tab项内容组合器
 * 渲染列表中的一项,点击时执行记忆的回调
 */
class SelectableTabItemContent(
    private val filterGroups: List<FilterGroup>,
    private val pickerState: FilterPickerState,
    private val tabs: List<FilterPresetCollection?>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val secondListState: LazyListState,
    private val pendingIndex: MutableIntState
) {

    /**
     * The index must lie inside filterGroups, or the lookup throws; selection is read from
     * pickerState.selectedIndex on each composition.
     */
    @Composable
    fun TabItemContent(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // 根据索引获取对应的项
        val filterPreset = filterGroups[index]
        // 判断当前项是否被选中
        val isSelected = index == pickerState.selectedIndex

        // 构建点击回调
        // 利用依赖项进行记忆。
        val scrollAction = remember(pickerState, index, tabs, coroutineScope, listState, secondListState) {
            // The same instance is reused while all six remember keys stay equal, and a new one is
            // built when any changes (e.g. the index). It is passed as onClick, so it runs on
            // every tap.
            ScrollAction(pickerState, index, tabs, coroutineScope, listState, secondListState, pendingIndex)
        }

        // 根据选中状态确定文字颜色
        val fontColor = if (isSelected) {
            // Only the item whose index matches selectedIndex gets this resource color.
            colorResource(id = R.color.main_select_color)
        } else {
            // All unselected tabs use plain white, whatever the theme.
            Color.White
        }
        // 渲染Tab项UI:带内边距和点击事件的文本
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp, vertical = 8.dp)
                .size(width = 74.dp, height = 30.dp)
                .clickable(onClick = scrollAction)  // 绑定点击回调
            ,
            contentAlignment = Alignment.Center
        ) {
            // With full width, TextAlign.Center centers the text horizontally, while the Box
            // centers it vertically.
            Text(
                text = stringResource(id = filterPreset.nameResId),
                modifier = Modifier.fillMaxWidth(),
                color = fontColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

}
