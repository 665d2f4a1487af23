/*
 * Scrolls the list through the helper to index counter + 1, so counter 2 targets item 3.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

/**
 * 滚动到指定的Item
 *
 */
suspend fun scrollToCountItem(listState: LazyListState,counter:MutableIntState){
    with(ComposeLayoutUtils) { listState.animateScrollToCenterItem(counter.intValue + 1) }
}
