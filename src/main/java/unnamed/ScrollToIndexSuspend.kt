/*
 * Animates the list until the item at index sits at its start.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToIndexSuspend(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
