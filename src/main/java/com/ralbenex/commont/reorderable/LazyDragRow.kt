package com.ralbenex.commont.reorderable

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import unnamed.ComposeLazyListDragHelperSingletons
import unnamed.OverscrollLazyRow
import unnamed.ReorderableLazyListState

/**
 * The Kotlin form of LazyDragRowKt.java (whose compiled Compose calls stay out of the build): an
 * overscrolling lazy row whose items can be reordered by a long press and drag. Dragging past the
 * end shows the long-press hint.
 */
@Composable
fun <T> LazyDragRow(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal = if (!reverseLayout) Arrangement.Start else Arrangement.End,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    userScrollEnabled: Boolean = true,
    keySource: ComposeLazyListDragHelper.ItemKeySource<T>,
    dragHelper: ComposeLazyListDragHelper<T> = remember(keySource, state) { ComposeLazyListDragHelper(keySource) },
    reorderState: ReorderableLazyListState = dragHelper.rememberReorderState(state),
    content: LazyListScope.(List<T>, ReorderableLazyListState) -> Unit,
) {
    val items = dragHelper.currentList()
    OverscrollLazyRow(
        modifier = modifier.pointerInput(reorderState) {
            detectDragGesturesAfterLongPress(
                onDragStart = { reorderState.onDragStart(it) },
                onDrag = { change, amount ->
                    change.consume()
                    reorderState.onDrag(amount.x)
                },
                onDragEnd = { reorderState.onDragEnd() },
                onDragCancel = { reorderState.onDragEnd() },
            )
        },
        state = state,
        width = 100.dp,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
        firstBoxContent = ComposeLazyListDragHelperSingletons.lambda,
        secondBoxContent = ComposeLazyListDragHelperSingletons.lambda2,
    ) {
        content(items, reorderState)
    }
}

/** The reorder state of a row showing this helper's items, kept while the helper and row state stay. */
@Composable
fun <T> ComposeLazyListDragHelper<T>.rememberReorderState(listState: LazyListState): ReorderableLazyListState =
    remember(this, listState) { ReorderableLazyListState(listState, this) }

/**
 * One item of a LazyDragRow: drawn over its neighbours and moved with the finger while dragged;
 * [content] is told whether it is.
 */
@Composable
fun LazyItemScope.LazyItemHost(
    state: ReorderableLazyListState,
    key: Any,
    index: Int,
    content: @Composable (isDragging: Boolean) -> Unit,
) {
    val dragging = state.isDragging(key)
    Box(
        modifier = Modifier
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer { translationX = state.offsetOf(key) }
    ) {
        content(dragging)
    }
}
