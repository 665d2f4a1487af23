package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

class IndexScrollCollector(
    private val selection: FilterPickerState,
    private val listState: LazyListState,
    private val indices: List<Int>,
    private val scrollState: LazyListState,
    private val counter: MutableIntState,
) : FlowCollector<Int?> {
    suspend fun scrollListTo(index: Int?) {
        // Ignores null, and any emission while counter is above zero, so scrolls started by the
        // click actions are not pulled elsewhere midway.
        if (index == null || counter.readIntStateValue() > 0) return
        selection.updateFirstVisibleIndex(listState.firstVisibleItemIndex)

        // Picks the last group starting at or before index: with indices [0, 5, 12], 7 gives 1;
        // below every start, -1 becomes 0.
        val currentIndex = indices.indexOfLast { it <= index }.coerceAtLeast(0)

        if (currentIndex != selection.currentIndex) {
            selection.setCurrentIndex(currentIndex)
            try {
                scrollState.animateScrollToItemCentered(currentIndex)
            } catch (_: Exception) {
            }
        }
    }

    override suspend fun emit(value: Int?) {
        scrollListTo(value)
    }
}
