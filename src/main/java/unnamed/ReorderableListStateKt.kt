/*
 * Creates a drag state for a lazy list, remembered per list state, and starts two coroutines bound
 * to it. One collects each emitted list of visible items through VisibleItemsCollector. The other
 * waits for scroll deltas from the drag state and applies them to the list, flipping the sign to
 * match layout direction and reversal.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Remembers a [LazyDragState] for [listState] and launches its effects: reacting to
 * [LazyDragState.visibleItems] changes and scrolling the list by the amounts received from [LazyDragState.dragEvents].
 */
@Composable
fun rememberReorderableLazyListState(
    onMove: (fromItem: ItemPosition, toItem: ItemPosition) -> Unit,
    listState: LazyListState = rememberLazyListState(),
    canDragOver: ((draggedOver: ItemPosition, dragging: ItemPosition) -> Boolean)? = null,
    onDragStart: ((startedPosition: ItemPosition) -> Unit)? = null,
    onMoved: ((fromIndex: Int, toIndex: Int) -> Unit)? = null,
    edgeScrollThreshold: Dp = 20.dp,
    autoScrollSpec: EdgeScrollSpec = DefaultEdgeScrollConfig(),
): LazyDragState {
    val scope = rememberCoroutineScope()
    val edgeScrollThresholdPx = with(LocalDensity.current) { edgeScrollThreshold.toPx() }
    // Only listState is a key, so the callbacks, threshold and scroll spec from the first
    // composition stay in use until listState changes.
    val dragState = remember(listState) {
        LazyDragState(
            state = listState,
            scope = scope,
            edgeScrollThreshold = edgeScrollThresholdPx,
            onMove = onMove,
            canDragOver = canDragOver,
            onDragStart = onDragStart,
            onMoved = onMoved,
            edgeScrollSpec = autoScrollSpec,
        )
    }

    // Captured by the effect below when it starts, so a later layout direction change does not
    // restart it.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    LaunchedEffect(dragState) {
        dragState.visibleItems().collect(VisibleItemsCollector(dragState))
    }

    LaunchedEffect(dragState) {
        // Horizontal RTL lists scroll in the opposite direction
        val reverse = if (rtl && listState.layoutInfo.orientation != Orientation.Vertical) {
            listState.layoutInfo.reverseLayout
        } else {
            !listState.layoutInfo.reverseLayout
        }
        // Example: a vertical list without reverseLayout gives reverse true and sign 1, so a delta
        // of 10 scrolls by 10, while an unreversed horizontal RTL list gives sign -1.
        val sign = if (reverse) 1f else -1f
        while (true) {
            val delta = dragState.dragEvents().receive()
            listState.scrollBy(delta * sign)
        }
    }

    return dragState
}
