/*
 * Forwards each list of visible items emitted by the drag state's flow to handleItems, which calls
 * onItemsChanged on the shared drag state.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListItemInfo
import kotlinx.coroutines.flow.FlowCollector

class VisibleItemsCollector(private val dragState: LazyDragState) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(value: List<LazyListItemInfo>) {
        handleItems(value)
    }

    suspend fun handleItems(items: List<LazyListItemInfo>) {
        dragState.onItemsChanged(0, 0)
    }
}
