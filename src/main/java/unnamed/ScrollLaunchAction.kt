/*
 * Wraps a tap on a group as a zero-argument callback that selects the group, then animates two
 * lists in a coroutine. It raises the shared loading counter while scrolling, so
 * SelectedIndexCollector ignores the page changes this scroll causes.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollLaunchAction(
    private val panel: BeautyPanelState,
    private val index: Int,
    private val indices: List<Int>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val scrollState: LazyListState,
    private val loadingCount: MutableIntState
) : () -> Unit {
    private fun launchScroll() {
        panel.selectedGroupIndex = index
        // If index is outside indices, the second list scrolls to item 0. For example, with three
        // entries and index 5, secondIndex is 0.
        val secondIndex = indices.getOrNull(index) ?: 0
        scope.launch {
            loadingCount.intValue = loadingCount.intValue + 1
            try {
                listState.animateScrollToItemCentered(index)
                scrollState.animateScrollToItem(secondIndex)
            } finally {
                // The finally block also runs on cancellation, so the counter always drops back.
                // Clamping at zero keeps it from going negative.
                loadingCount.intValue = (loadingCount.intValue - 1).coerceAtLeast(0)
            }
        }
    }

    override fun invoke() {
        launchScroll()
    }
}
