/*
 * Consumes a stream of nullable page indices and keeps the group list in step with the visible
 * page. It skips events while SelectItemAction or ScrollLaunchAction are scrolling. Otherwise it
 * maps the page to its item's group and centres the group list only when that group changed.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

class SelectedIndexCollector(
    private val panel: BeautyPanelState,
    private val listState: LazyListState,
    private val items: List<FuItem>,
    private val scrollState: LazyListState,
    private val loadingCount: MutableIntState
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        onPageChanged(value)
    }

    private suspend fun onPageChanged(index: Int?) {
        when {
            index == null -> {}
            // page changes are ignored while a scroll started elsewhere is still running
            loadingCount.intValue > 0 -> {}
            else -> {
                // This is recorded even when the group stays the same.
                panel.itemScrollIndex = listState.firstVisibleItemIndex
                // For example, if items[3] has groupIndex 1 while the selected group is 0, the
                // group becomes 1 and the list scrolls. An index past the end maps to group 0.
                val k = items.getOrNull(index)?.groupIndex ?: 0
                when {
                    k == panel.selectedGroupIndex -> {}
                    else -> {
                        panel.selectedGroupIndex = k
                        // A scroll that throws is caught here, so the collector keeps receiving
                        // later pages.
                        try {
                            scrollState.animateScrollToItemCentered(k)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }
}
