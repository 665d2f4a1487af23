/*
 * Selects a group index, then animates two lists. One list is centered on that index and the other
 * scrolls to its itemIndices entry. The shared counter is raised meanwhile so IndexScrollCollector
 * does not reselect.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollAction(
    private val pickerState: FilterPickerState,
    private val index: Int,
    private val itemIndices: List<Int>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val scrollState: LazyListState,
    private val pendingCount: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        pickerState.selectedIndex = index
        // Throws when index is outside itemIndices, after selectedIndex has already changed.
        val filterIndex = itemIndices[index]
        scope.launch {
            pendingCount.intValue++
            try {
                listState.animateScrollToItemCentered(index)
                scrollState.animateScrollToItem(filterIndex)
            } finally {
                pendingCount.intValue = (pendingCount.intValue - 1).coerceAtLeast(0)
            }
        }
    }
}
