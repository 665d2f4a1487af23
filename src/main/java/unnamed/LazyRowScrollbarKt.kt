package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Draws a horizontal scrollbar for the lazy row driven by [state], without wrapping any content.
 */
@Composable
fun internalLazyRowScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumb: @Composable ((Int, Boolean) -> Unit)? = null,
) {
    // Only these four settings of scrollbarState reach the controller; the whole scrollbarState
    // still goes to elementScrollbar below.
    val wrapper = rememberLazyListStateController(
        state,
        scrollbarState.thumbMinSize,
        scrollbarState.thumbMaxSize,
        !scrollbarState.isAutoHide,
        scrollbarState.scrollMode,
    )

    // Orientation is fixed to horizontal, and a null thumb is forwarded unchanged.
    elementScrollbar(
        orientation = Orientation.Horizontal,
        controller = wrapper,
        modifier = modifier,
        scrollbarState = scrollbarState,
        thumb = thumb,
    )
}

/**
 * Creates and decorates a lazy list with a scrollbar.
 * When the scrollbar is disabled only [content] is shown.
 *
 * ```
 * val listState = rememberLazyListState()
 * lazyRowScrollbar(
 *   state = listState,
 *   modifier = Modifier.fillMaxWidth(),
 * )  {
 *   LazyRow(
 *     modifier.fillMaxWidth(),
 *     state = listState,
 *   ) {
 *     // ..
 *   }
 * }
 * ```
 */
@Composable
fun lazyRowScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
    scrollbarState: ScrollbarState2 = ScrollbarState2.createDefault(),
    thumb: @Composable ((Int, Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // When disabled, content is drawn bare, so modifier is not applied to anything.
    if (!scrollbarState.isScrollbarEnabled) {
        content()
        return
    }

    // Box stacks children in declaration order, so the scrollbar declared after content draws over
    // the row.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        content()
        internalLazyRowScrollbar(
            state = state,
            scrollbarState = scrollbarState,
            thumb = thumb,
        )
    }
}
