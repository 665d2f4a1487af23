// Stand-in for the value selector of ComposeViews (com.lt.compose_views.value_selector), which no
// registry here serves: a column of text values that scrolls and snaps row by row, three rows high;
// the value in the middle row is the selected one.
package com.lt.compose_views.value_selector

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import unnamed.ValueSelectorSingletons

/** The selection of one selector column: the index of the value in the middle row. */
class SelectorState(initialIndex: Int = 0) {
    var selectedIndex by mutableIntStateOf(initialIndex)
}

/** Height of one row, and of the blank space above the first and below the last value. */
fun c(): Dp = 48.dp

/**
 * Shows [values] in rows of [c] height, starting with [defaultIndex] in the middle row, and keeps
 * [state]'s selected index on the middle row once scrolling settles; scrolling only when [enabled].
 */
@Composable
fun ValueSelector(
    values: List<String>,
    state: SelectorState,
    modifier: Modifier = Modifier,
    defaultIndex: Int = 0,
    enabled: Boolean = true,
) {
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = defaultIndex.coerceIn(0, (values.size - 1).coerceAtLeast(0)))
    LaunchedEffect(listState, values) {
        // Item 0 is the blank space, so the first visible item index is the middle row's value index.
        snapshotFlow { listState.isScrollInProgress to listState.firstVisibleItemIndex }
            .collect { (scrolling, first) ->
                if (!scrolling && values.isNotEmpty()) state.selectedIndex = first.coerceIn(0, values.size - 1)
            }
    }
    LazyColumn(
        modifier = modifier.height(c() * 3),
        state = listState,
        flingBehavior = rememberSnapFlingBehavior(listState),
        userScrollEnabled = enabled,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item(content = ValueSelectorSingletons.itemLambda1)
        itemsIndexed(values) { _, value ->
            Box(Modifier.fillMaxWidth().height(c()), contentAlignment = Alignment.Center) {
                Text(value)
            }
        }
        item(content = ValueSelectorSingletons.itemLambda2)
    }
}
