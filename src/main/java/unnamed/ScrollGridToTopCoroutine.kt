/*
 * Suspends while animating the lazy grid back to its first item.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun ScrollGridToTopCoroutine(state: LazyGridState) {
    state.animateScrollToItem(0)
}
