/*
 * Scrolls the list through the helper to the item at currentIndex + 1.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

/**
 * 滚动到下一个Item
 *
 */
suspend fun scrollToNextItem(listState: LazyListState,currentIndex:Int){
    LazyListScrollHelper.scrollToItemCentered(listState, currentIndex + 1)
}
