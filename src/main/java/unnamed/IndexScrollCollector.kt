/*
 * Keeps the selected group in step with scrolling. For each emitted index, it records the first
 * visible item, finds the matching group and centers it, unless an animation counted in
 * pendingCount is running.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class IndexScrollCollector(
    private val pickerState: FilterPickerState,
    private val listState: LazyListState,
    private val itemIndices: List<Int>,
    private val scrollState: LazyListState,
    private val pendingCount: MutableIntState,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        scrollToIndex(value)
    }

    private suspend fun scrollToIndex(index: Int?) {
        if (index == null || pendingCount.intValue > 0) return
        pickerState.itemIndex = listState.firstVisibleItemIndex
        // Takes the last position whose itemIndices entry is not past the index. With entries [0,
        // 5, 9], index 6 gives 1, and an index before every entry falls back to 0.
        val groupIndex = itemIndices.indexOfLast { it <= index }.coerceAtLeast(0)
        if (groupIndex != pickerState.selectedIndex) {
            pickerState.selectedIndex = groupIndex
            try {
                scrollState.animateScrollToItemCentered(groupIndex)
            } catch (_: Exception) {
            }
        }
    }
}
