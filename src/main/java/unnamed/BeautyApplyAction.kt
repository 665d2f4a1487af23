/*
 * Handles a tap on one filter. It marks the filter tapped, shows the slider unless the filter is
 * the origin one, applies it at 0.7 intensity and saves the choice. It then centers the filter and
 * its group in the two lists.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BeautyApplyAction(
    private val pickerState: FilterPickerState,
    private val index: Int,
    private val filter: Filter,
    private val showSlider: (Boolean, Float, (Float) -> Unit) -> Unit,
    private val view: BeautyCameraXView,
    private val filterItem: FilterControllerListItem,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val scrollState: LazyListState,
    private val pendingCount: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        pickerState.setTappedIndex(index)
        val isFilter = !filter.isOrigin
        // The slider starts at 70, which matches the 0.7 applied below, because the callback
        // divides slider values by 100.
        showSlider(isFilter, 70f, BeautySliderCallback(view))
        view.faceBeautyDataFactory.applyFilter(filter.name, 0.7, filter.nameId)
        view.refreshBeautyState()
        BeautyCameraSettings.INSTANCE.setFilter(
            if (filter.isOrigin) null else StringResolver2.resolve(filter.groupName),
            filter.name,
        )
        pickerState.selectedIndex = filterItem.groupIndex
        // While the counter is above zero, IndexScrollCollector ignores emitted positions, so
        // these animations cannot reselect groups midway.
        scope.launch {
            pendingCount.intValue++
            try {
                listState.animateScrollToItemCentered(index)
                scrollState.animateScrollToItemCentered(pickerState.selectedIndex)
            } finally {
                // This also runs on cancellation, and the floor at zero keeps the counter from
                // going negative.
                pendingCount.intValue = (pendingCount.intValue - 1).coerceAtLeast(0)
            }
        }
    }
}
