/*
 * Keeps the group list in step with user scrolling of the item list. Each non-null index updates
 * itemScrollIndex, and the index is mapped back to an item to find its group. The group list is
 * then scrolled only when that group differs from the selected one. Emissions are dropped while
 * counter is above 0, so scrolls started by the runners do not feed back into the selection.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/**
 * @description 滚动索引同步收集器
 *   counter 大于 0 时表示正在程序化滚动，此时忽略索引变化
 */
class ScrollSyncCollector(
    val listState: LazyListState,
    val offset: Int,
    val controller: BeautyPanelState,
    val items: List<FuItem>,
    val scrollState: LazyListState,
    val counter: MutableIntState
) : FlowCollector<Int?> {

    suspend fun onIndexChanged(index: Int?) {
        if (index != null) {
            if (counter.intValue > 0) return
            controller.itemScrollIndex = (listState.firstVisibleItemIndex - offset).coerceAtLeast(0)
            val middle = (index - offset).coerceAtLeast(0)
            // With offset 2 and index 5, middle is 3 and the group of items[3] is used; when no
            // item exists at that position, group 0 is used.
            val group = items.getOrNull(middle)?.groupIndex ?: 0
            if (group != controller.selectedGroupIndex) {
                controller.selectedGroupIndex = group
                try {
                    // The selection is already updated at this point, so a failed scroll leaves
                    // the new group selected but the list where it was.
                    scrollState.animateScrollToItemCentered(group)
                } catch (handled: Exception) {
                    // Ignore
                }
            }
        }
    }

    override suspend fun emit(value: Int?) { onIndexChanged(value) }
}
