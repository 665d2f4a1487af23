/*
 * Draws one tab in a lazy row of filter groups. Each call looks up the group at the given index
 * and shows its name as a fixed-size clickable label. The label takes the selection color when
 * that index equals the picker state's selected index. A click runs a ScrollAction built from the
 * shared picker state, the target list, the coroutine scope and both list states.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R
import kotlinx.coroutines.CoroutineScope

internal class LazyTabItemContent(val filterGroups: List<FilterGroup>,
                                  val selectionState: FilterPickerState,
                                  val targets: List<Int>,
                                  val scope: CoroutineScope,
                                  val listState: LazyListState,
                                  val otherListState: LazyListState,
                                  val selectedIndex: MutableIntState) {
    @Composable
    fun render(scope: LazyItemScope, index: Int) {
        // The index must lie within filterGroups, otherwise the list lookup throws.
        val filterGroup = filterGroups[index]
        // The highlight is read from selectionState rather than from the selectedIndex field, so
        // it follows the picker state.
        val isSelected = index == selectionState.selectedIndex
        val modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 4.dp)
            .size(66.dp, 30.dp)

        // 使用 remember 缓存 ScrollAction，避免每次重组都创建新对象
        val onClick = remember(selectionState, index, targets, this.scope, listState, otherListState) {
            // The field is reached through this.scope because the LazyItemScope parameter named
            // scope shadows it.
            ScrollAction(selectionState, index, targets, this.scope, listState, otherListState, selectedIndex)
        }

        Box(
            modifier = modifier.clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(id = filterGroup.name),
                color = if (isSelected) colorResource(id = R.color.main_select_color) else Color.White,
                fontSize = 12.sp,
                lineHeight = 11.sp
            )
        }
    }
}
