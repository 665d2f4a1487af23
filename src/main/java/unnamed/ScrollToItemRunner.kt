/*
 * Centres listState on index and then scrolls scrollState to target + offset. counter is raised
 * for the duration so the sync collectors skip these movements.
 */
package unnamed

import com.ralbenex.photoeraser.controller.arteffect.ui.animateScrollToItemCentered
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

/**
 * @description 先将 listState 滚至 index，再将 scrollState 滚至 target + offset；
 *   滚动期间 counter 计数加一，结束后减一（不低于 0）
 */
class ScrollToItemRunner(
    val listState: LazyListState,
    val index: Int,
    val scrollState: LazyListState,
    val target: Int,
    val offset: Int,
    val counter: MutableIntState
) {

    suspend fun run() {
        counter.intValue = counter.intValue + 1
        try {
            listState.animateScrollToItemCentered(index)
            // Plain animateScrollToItem brings the item to the start of the viewport rather than
            // centring it; with target 4 and offset 2, the list scrolls to item 6.
            scrollState.animateScrollToItem(target + offset)
        } finally {
            // Runs even if the coroutine is cancelled mid-animation, and the floor of 0 stops the
            // counter from going negative.
            counter.intValue = (counter.intValue - 1).coerceAtLeast(0)
        }
    }
}
