/*
 * Applies one filter entry when invoked: marks the tapped index, sets the slider to 70 and the
 * camera view's filter to 0.7, saves the choice in settings and selects the entry's group. It then
 * scrolls both lists so the entry and its group are centered, while the shared counter shows that
 * a scroll is running.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApplyBeautyAction(
    private val selection: FilterPickerState,
    private val index: Int,
    private val sliderState: PainterSliderState,
    private val view: BeautyCameraXView,
    private val filter: Filter,
    private val item: FilterControllerListItem,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val scrollState: LazyListState,
    private val counter: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selection.setTappedIndex(index)
        sliderState.setValueProgrammatically(70.0f)
view.faceBeautyDataFactory.applyFilter(
            filter.name,
            0.7,
            filter.nameId
        )
        view.refreshBeautyState()
        // The origin filter is saved with a null group.
        BeautyCameraSettings.INSTANCE.setFilter(
            if (filter.isOrigin) null else StringResolver2.resolve(filter.groupName),
            filter.name
        )
        // This is set before the launch because the second scroll reads it.
        selection.selectedIndex = item.groupIndex

        scope.launch {
            counter.intValue = counter.intValue + 1
            try {
                listState.animateScrollToItemCentered(index)
                scrollState.animateScrollToItemCentered(selection.selectedIndex)
            } finally {
                // This runs in finally, so a cancelled scroll still lowers the count, and the
                // count never drops below zero.
                counter.intValue = (counter.intValue - 1).coerceAtLeast(0)
            }
        }
    }
}
