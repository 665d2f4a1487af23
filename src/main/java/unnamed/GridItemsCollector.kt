package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import kotlinx.coroutines.flow.FlowCollector

class GridItemsCollector(
    private val listInfo: LazyGridListInfo
) : FlowCollector<List<LazyGridItemInfo>> {
    // Applies a zero-offset drag update whenever the visible items change.
    override suspend fun emit(value: List<LazyGridItemInfo>) {
        // A zero delta re-runs drag handling against the new item layout.
        listInfo.onDrag(0, 0)
    }
}
