/*
 * Handles the choice of a beauty item as a zero-argument callback. It records the item's index and
 * group in the shared BeautyPanelState and applies the item through applyFaceItem. It then
 * launches a ScrollAndAnimateRunner in the given scope to scroll both lists, and passes the label
 * mapped from the item's key to BeautyCameraSettings.applyPendingPath. The same counter is given
 * to the runner so that ScrollSyncCollector ignores index changes caused by this scroll.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @description 选中美颜项：更新面板状态、调用 applyFaceItem 应用效果、滚动两级列表并记录所选项
 */
class ScrollAndAnimateAction(
    val controller: BeautyPanelState,
    val index: Int,
    val item: FuItem,
    val scope: CoroutineScope,
    val params: BeautyParamsController,
    val itemStates: SnapshotStateMap<String, Boolean>,
    val cameraView: BeautyCameraXView,
    val onSliderChange: (Float, Float, Float, Float, Float, Float, (Float) -> Unit) -> Unit,
    val sliderState1: MutableState<Float>,
    val sliderState2: MutableState<Float>,
    val sliderState3: MutableState<Float>,
    val listState: LazyListState,
    val offset: Int,
    val scrollState: LazyListState,
    val counter: MutableIntState
) : () -> Unit {

    fun launchScrollAndAnimate() {
        controller.selectedIndex = index
        // The group index is set before the runner is launched because the runner reads
        // controller.selectedGroupIndex to decide where the second list scrolls.
        controller.selectedGroupIndex = item.readGroupIndex()
        applyFaceItem(params, itemStates, cameraView, onSliderChange, sliderState1, sliderState2, sliderState3, item, true)
        // launch returns at once, so applyPendingPath below runs before the scrolling has
        // finished.
        scope.launch {
            ScrollAndAnimateRunner(listState, index, offset, scrollState, controller, counter).run()
        }
        BeautyCameraSettings.applyPendingPath(BeautyEffectMapper.keyToLabel(item.readBean().readKey()))
    }

    override fun invoke() {
        launchScrollAndAnimate()
    }
}
