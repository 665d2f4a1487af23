/*
 * Places a horizontal scrollbar over a lazy grid. The public overload wraps the grid content in a
 * Box and adds the internal scrollbar after it, so the scrollbar is drawn on top; when the
 * scrollbar is disabled, only the grid content is emitted. The internal overload builds a drag
 * state from the ScrollbarState2 settings through ScrollbarStateFactory and hands both to
 * ScrollbarContainer.show.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun LazyGridScrollbar(
    state: LazyGridState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumbContent: (@Composable (position: Int, isGridScrollInProgress: Boolean) -> Unit)? = null,
) {
    // Orientation is fixed to horizontal here and in the show call; thumb size limits, auto-hide
    // and scroll mode come from scrollbarState.
    val dragState = ScrollbarStateFactory.create(
        state = state,
        thumbMinSize = scrollbarState.thumbMinSize,
        thumbMaxSize = scrollbarState.thumbMaxSize,
        isAutoHide = scrollbarState.isAutoHide,
        scrollMode = scrollbarState.scrollMode,
        orientation = Orientation.Horizontal,
    )
    ScrollbarContainer.show(
        orientation = Orientation.Horizontal,
        dragState = dragState,
        modifier = modifier,
        scrollbarState = scrollbarState,
        thumbContent = thumbContent,
    )
}

@Composable
fun LazyGridScrollbar(
    state: LazyGridState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumbContent: (@Composable (position: Int, isGridScrollInProgress: Boolean) -> Unit)? = null,
    lazyGridContent: @Composable () -> Unit,
) {
    if (scrollbarState.isScrollbarEnabled) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false,
        ) {
            lazyGridContent()

            // The outer modifier is not passed, so it sizes only the Box.
            LazyGridScrollbar(
                state = state,
                scrollbarState = scrollbarState,
                thumbContent = thumbContent,
            )
        }
    } else {
        // In this branch the modifier is not applied to anything.
        lazyGridContent()
    }
}
