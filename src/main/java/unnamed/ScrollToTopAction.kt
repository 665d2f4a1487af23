/*
 * Animates the list to its first item with zero scroll offset.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

/**
 * 滚动到最顶部
 *
 */
suspend fun scrollToTop(label: LazyListState) {
    label.animateScrollToItem(0,0)
}
