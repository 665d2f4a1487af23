/*
 * Selects one item on tap: it records the item and its group in the panel state and applies the
 * item's slider settings. It then scrolls the item list and the group list in a coroutine, guarded
 * by the shared loading counter. Last, it passes the item's label to BeautyCameraSettings.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectItemAction(
    private val panel: BeautyPanelState,
    private val index: Int,
    private val item: FuItem,
    private val scope: CoroutineScope,
    private val params: BeautyParamsController,
    private val flags: SnapshotStateMap<String, Boolean>,
    private val view: BeautyCameraXView,
    private val pageState: MutableState<PainterSliderState?>,
    private val listState: LazyListState,
    private val offset: Int,
    private val scrollState: LazyListState,
    private val loadingCount: MutableIntState
) : () -> Unit {
    private fun selectAndScroll() {
        panel.selectedIndex = index
        // The group comes from the item rather than from index, so the group list follows
        // whichever item was picked.
        panel.selectedGroupIndex = item.readGroupIndex()
        applySliderChange(params, flags, view, pageState, item, true)
        scope.launch {
            loadingCount.intValue = loadingCount.intValue + 1
            try {
                listState.animateScrollToItemCentered(index, offset)
                // This reads panel.selectedGroupIndex when the coroutine runs, after it was set
                // above.
                scrollState.animateScrollToItemCentered(panel.selectedGroupIndex)
            } finally {
                loadingCount.intValue = (loadingCount.intValue - 1).coerceAtLeast(0)
            }
        }
        // launch returns at once, so this runs before either scroll animation has finished.
        BeautyCameraSettings.applyPendingPath(BeautyEffectMapper.keyToLabel(item.readBean().key()))
    }

    override fun invoke() {
        selectAndScroll()
    }
}
