/*
 * Builds and remembers a reorderable grid state tied to a LazyGridState, then starts two effects
 * keyed on it: one applies a zero-offset drag whenever the visible items change, and the other
 * turns each value taken from the scroll channel into a grid scroll.
 */
package unnamed

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun rememberReorderableLazyGridState(
    onMove: (from: ItemPosition, to: ItemPosition) -> Unit,
    state: LazyGridState = rememberLazyGridState(),
    canDragOver: ((draggedOver: ItemPosition, dragging: ItemPosition) -> Boolean)? = null,
    onDragEnd: ((ItemPosition) -> Unit)? = null,
    onDragStart: ((startIndex: Int, startOffset: Int) -> Unit)? = null,
    edgeScrollThreshold: Dp = 20.dp,
    autoScrollSpec: AutoScrollSpec = DefaultAutoScrollSpec()
): LazyGridListInfo {
    // Converts the dp threshold to pixels with the current density, so 20.dp at density 2 gives
    // 40f.
    val thresholdPx: Float = LocalDensity.current.run {
        edgeScrollThreshold.toPx()
    }

    val scope = rememberCoroutineScope()

    // Keyed on state only, so the callbacks, scope and threshold captured at first composition
    // stay in use until state changes.
    val listInfo = remember(state) {
        LazyGridListInfo(
            gridState = state,
            scope = scope,
            autoScrollThreshold = thresholdPx,
            onMove = onMove,
            canDragOver = canDragOver,
            onDragEnd = onDragEnd,
            onDragStart = onDragStart,
            autoScrollSpec = autoScrollSpec
        )
    }

    LaunchedEffect(listInfo) {
        listInfo.visibleItemsChanged()
            .collect(
                GridItemsCollector(listInfo)
            )
    }

    // Scrolls the grid by every amount received on the scroll channel.
    LaunchedEffect(listInfo) {
        // Loops until the effect is cancelled, suspending on receive between scrolls.
        while (true) {
            val diff = listInfo.scrollChannel().receive()
            state.scrollBy(diff)
        }
    }

    return listInfo
}
