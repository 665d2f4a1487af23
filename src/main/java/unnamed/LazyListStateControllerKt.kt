/*
 * Derives scrollbar geometry for a LazyListState from chained Compose derived states. Thumb size
 * is the fraction of items on screen, and thumb offset is the first visible item's position within
 * the list. The scrollbar is enabled while the list scrolls, while dragging, or when forced.
 * Parameters pass through rememberUpdatedState, so remembered derived states read the latest
 * values without being rebuilt, and everything is bundled once into a LazyScrollbarState.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState

/**
 * Divides a pixel offset by the item's pixel size, so offset 30 on a 120px item gives 0.25; a zero
 * size returns 0 to avoid division by zero.
 */
private fun LazyListItemInfo.scrollOffsetFraction(offset: Int): Float {
    if (size == 0) return 0f
    return offset.toFloat() / size
}

/**
 * Fraction of the item between its start and endOffset, e.g. an item at 900 of size 200 with
 * endOffset 1000 gives 0.5.
 */
private fun LazyListItemInfo.offsetFraction(endOffset: Int): Float {
    if (size == 0) return 0f
    return (endOffset - offset).toFloat() / size
}

/**
 * Maps a list position fraction onto the thumb track. When the thumb is at least startFraction,
 * the free track equals the position range, and reversed layouts are mirrored. Otherwise the thumb
 * is held at minimum size, so the position is rescaled from 1 − layoutFraction onto 1 −
 * startFraction: layoutFraction 0.05, startFraction 0.1, position 0.475 gives 0.9 × 0.475 / 0.95 =
 * 0.45.
 */
private fun thumbOffset(
    layoutFractionState: State<Float>,
    startFractionState: State<Float>,
    layoutReversedState: State<Boolean>,
    firstVisibleItemOffsetFraction: Float
): Float {
    val lineFraction = (1f - layoutFractionState.value).coerceIn(0f, 1f)
    return if (layoutFractionState.value >= startFractionState.value) {
        if (layoutReversedState.value) {
            lineFraction - firstVisibleItemOffsetFraction
        } else {
            firstVisibleItemOffsetFraction
        }
    } else {
        val startOffsetFraction = 1f - startFractionState.value
        if (layoutReversedState.value) {
            startOffsetFraction * (lineFraction - firstVisibleItemOffsetFraction) / lineFraction
        } else {
            startOffsetFraction * firstVisibleItemOffsetFraction / lineFraction
        }
    }
}

@Composable
fun rememberLazyListStateController(
    lazyListState: LazyListState,
    startFraction: Float,
    endFraction: Float,
    alwaysShowScrollBar: Boolean,
    scrollMode: ScrollMode
): LazyScrollbarState {
    val coroutineScope = rememberCoroutineScope()
    val startFractionState = rememberUpdatedState(startFraction)
    val endFractionState = rememberUpdatedState(endFraction)
    val alwaysShowScrollBarState = rememberUpdatedState(alwaysShowScrollBar)
    val scrollModeState = rememberUpdatedState(scrollMode)
    val layoutReversedState = remember { derivedStateOf { lazyListState.layoutInfo.reverseLayout } }
    val isDraggingState = remember { mutableStateOf(false) }
    val dragOffsetState = remember { mutableFloatStateOf(0f) }
    // Matches by index and is null when firstVisibleItemIndex is not among the visible entries.
    val firstVisibleItemState = remember {
        derivedStateOf {
            lazyListState.layoutInfo.visibleItemsInfo.find { it.index == lazyListState.firstVisibleItemIndex }
        }
    }
    // True when visibleItemsInfo begins with an entry other than the first visible index; that
    // extra leading entry is then left out of the visible count.
    val halfFirstVisibleState = remember {
        derivedStateOf {
            val firstVisibleItem = firstVisibleItemState.value ?: return@derivedStateOf false
            val firstVisibleItemTemp = lazyListState.layoutInfo.visibleItemsInfo.firstOrNull() ?: return@derivedStateOf false
            firstVisibleItem.index != firstVisibleItemTemp.index
        }
    }
    val layoutFractionState = remember {
        derivedStateOf {
            val layoutInfo = lazyListState.layoutInfo
            if (layoutInfo.totalItemsCount == 0) return@derivedStateOf 0f
            val firstVisibleItem = firstVisibleItemState.value ?: return@derivedStateOf 0f
            val startOffset = firstVisibleItem.scrollOffsetFraction(lazyListState.firstVisibleItemScrollOffset)
            // Part of the last visible item beyond the viewport end minus after-padding. For
            // example, an item at 900 of size 200 with end 1000 and no padding gives 0.5.
            val endOffset = 1f - layoutInfo.visibleItemsInfo.last().offsetFraction(layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding)
            // With 6 entries, no extra leading entry, startOffset 0.25 and endOffset 0.5, this is
            // 5.25, so 100 items give a thumb fraction of 0.0525.
            val visibleCount = (layoutInfo.visibleItemsInfo.size - (if (halfFirstVisibleState.value) 1 else 0)) - startOffset - endOffset
            visibleCount / layoutInfo.totalItemsCount
        }
    }
    val validLayoutFractionState = remember {
        // coerceIn throws if startFraction exceeds endFraction, so callers must keep startFraction
        // ≤ endFraction.
        derivedStateOf { layoutFractionState.value.coerceIn(startFractionState.value, endFractionState.value) }
    }
    val relativeOffsetState = remember {
        derivedStateOf {
            val layoutInfo = lazyListState.layoutInfo
            if (layoutInfo.totalItemsCount == 0 || layoutInfo.visibleItemsInfo.isEmpty()) return@derivedStateOf 0f
            val firstVisibleItem = firstVisibleItemState.value ?: return@derivedStateOf 0f
            // Index plus scrolled part over the item count, e.g. index 47 scrolled halfway in 100
            // items gives 0.475.
            val firstVisibleItemOffsetFraction = (firstVisibleItem.index + firstVisibleItem.scrollOffsetFraction(lazyListState.firstVisibleItemScrollOffset)) / layoutInfo.totalItemsCount
            thumbOffset(
                layoutFractionState,
                startFractionState,
                layoutReversedState,
                firstVisibleItemOffsetFraction
            )
        }
    }
    val isRealScrollState = remember { derivedStateOf { lazyListState.isScrollInProgress || isDraggingState.value || alwaysShowScrollBarState.value } }
    // Built once without keys, so a different lazyListState passed later is not picked up. The
    // other parameters still arrive through their updated states.
    return remember {
        LazyScrollbarState(
            thumbSize = validLayoutFractionState,
            thumbOffset = relativeOffsetState,
            enabled = isRealScrollState,
            dragging = isDraggingState,
            scrollFraction = dragOffsetState,
            startFraction = layoutFractionState,
            firstItemInfo = firstVisibleItemState,
            thumbMode = scrollModeState,
            reversed = layoutReversedState,
            endFraction = startFractionState,
            lazyListState = lazyListState,
            scope = coroutineScope
        )
    }
}
