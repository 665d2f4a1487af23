/*
 * Draws a vertical scrollbar for a lazy grid. The public wrapper returns only the content when the
 * scrollbar is disabled. Otherwise it stacks the content and the scrollbar in one Box. The
 * internal function builds a drag state from the grid state and the scrollbar settings, then hands
 * that state to the container that draws the scrollbar.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun InternalLazyVerticalGridScrollbar(
    state: LazyGridState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumbContent: (@Composable (index: Int, selected: Boolean) -> Unit)? = null
) {
    val scrollMode = scrollbarState.scrollMode
    val dragState = ScrollbarStateFactory.create(state, scrollbarState.thumbMinSize, scrollbarState.thumbMaxSize, scrollbarState.isAutoHide, scrollMode,
        Orientation.Vertical)
    ScrollbarContainer.show(Orientation.Vertical, dragState, modifier, scrollbarState, thumbContent)
}

@Composable
fun LazyVerticalGridScrollbar(
    state: LazyGridState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumbContent: (@Composable (index: Int, selected: Boolean) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    if (!scrollbarState.isScrollbarEnabled) {
        return content()
    }
    Box(modifier = modifier) {
        content()
        // Called after content so the scrollbar draws on top of it; the caller's modifier sizes
        // the Box, not the scrollbar.
        InternalLazyVerticalGridScrollbar(
            state,
            scrollbarState = scrollbarState,
            thumbContent = thumbContent
        )
    }
}
