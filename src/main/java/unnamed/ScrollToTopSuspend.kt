/*
 * Animates the list back to its first item at the viewport start.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToTopSuspend(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
