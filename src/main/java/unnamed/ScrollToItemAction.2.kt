package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToItemAction(
    private val selection: FilterPickerState,
    private val index: Int,
    private val indices: List<Int>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val scrollState: LazyListState,
    private val counter: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selection.setCurrentIndex(index)
        // Throws if index is outside indices.
        val realIndex = indices[index]

        scope.launch {
            // Keeps counter above zero for both scrolls so IndexScrollCollector skips the
            // positions they pass through.
            counter.writeIntStateValue(counter.readIntStateValue() + 1)
            try {
                listState.animateScrollToItemCentered(index)
                scrollState.animateScrollToItem(realIndex)
            } finally {
                // Runs even on cancellation; the floor at zero stops the count going negative.
                counter.writeIntStateValue((counter.readIntStateValue() - 1).coerceAtLeast(0))
            }
        }
    }
}
