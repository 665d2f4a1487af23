/*
 * Scrolls listState to the chosen item, shifted by offset, and then scrolls scrollState to
 * controller.selectedGroupIndex, one after the other. counter stays raised for the whole run, so
 * the sync collectors treat this movement as programmatic.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

/**
 * @description 依次滚动 listState 至 index + offset（带可见偏移）与 scrollState 至当前选中项；
 *   滚动期间 counter 计数加一，结束后减一（不低于 0）
 */
class ScrollAndAnimateRunner(
    val listState: LazyListState,
    val index: Int,
    val offset: Int,
    val scrollState: LazyListState,
    val controller: BeautyPanelState,
    val counter: MutableIntState
) {

    suspend fun run() {
        counter.intValue = counter.intValue + 1
        try {
            // With index 3 and offset 2, the item list is centred on position 5.
            listState.animateScrollToItemCentered(index + offset, listState.getVisibleOverlapCount(offset))
            scrollState.animateScrollToItemCentered(controller.selectedGroupIndex)
        } finally {
            // The finally block lowers the counter even when the animation is cancelled, and the
            // floor of 0 keeps it from going negative.
            counter.intValue = (counter.intValue - 1).coerceAtLeast(0)
        }
    }
}
