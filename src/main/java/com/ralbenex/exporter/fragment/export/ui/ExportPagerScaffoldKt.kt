/*
 * Lays out eight export pages in rows whose column count follows the available width.
 * ExportPagerScaffold remembers a state holding the eight wrapped page slots and a multi-column
 * flag. It gives SubcomposeLayout a policy that calls measurePages. measurePages picks the column
 * count and width, writes the flag, then subcomposes and measures the pages in index order and
 * packs them into rows through an ExportPagerScaffoldState.MeasureScope. placePages then positions
 * the result. Page 2 receives the flag as its argument.
 */
package com.ralbenex.exporter.fragment.export.ui

import android.annotation.SuppressLint
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.max

@SuppressLint("ModifierParameter", "ComposableLambdaParameterNaming")
@Composable
fun ExportPagerScaffold(
    modifier: Modifier = Modifier,
    key: Any,
    page0: @Composable () -> Unit,
    page1: @Composable () -> Unit,
    page2: @Composable (hasMultiColumns: Boolean) -> Unit,
    page3: @Composable () -> Unit,
    page4: @Composable () -> Unit,
    page5: @Composable () -> Unit,
    page6: @Composable () -> Unit,
    page7: @Composable () -> Unit,
    minItemSize: Dp,
    horizontal: Arrangement.Horizontal = Arrangement.Start,
    vertical: Arrangement.Vertical = Arrangement.Top
) {
    // The slots and the visibility state are rebuilt only when key changes. Until then, the page
    // lambdas captured on that first build are the ones composed.
    val state = remember(key) {
        val page2Visible = mutableStateOf(false)
        ExportPagerScaffoldState(page2Visible) {
            populatePages(page0, page1, page2, page2Visible, page3, page4, page5, page6, page7, this)
        }
    }
    // The policy is rebuilt whenever the item size, either arrangement or the remembered state
    // changes.
    val measurePolicy = remember(minItemSize, horizontal, state, vertical) {
        fun SubcomposeMeasureScope.(constraints: Constraints): MeasureResult = measurePages(
            minItemSize = minItemSize,
            horizontal = horizontal,
            state = state,
            vertical = vertical,
            scope = this,
            constraints = constraints
        )
    }
    SubcomposeLayout(modifier, measurePolicy)
}

/**
 * Indices are visited in ascending order from 0 to 7, and keys outside that range are never
 * visited. The loop returns as soon as map.size entries have been handled, so with only pages 0
 * and 1 present, indices 2 to 7 are not looked up.
 */
inline fun <T> forEachPage(map: IntObjectMap<T>, action: (Int, T) -> Unit) {
    var visited = 0
    for (pageIndex in 0 until 8) {
        map[pageIndex]?.let {
            action(pageIndex, it)
            visited++
            if (visited >= map.size) {
                return
            }
        }
    }
}

/** Pages 6 and 7, and page 2 when there is more than one column, are measured without the column width limit. */
fun isFullWidthPage(pageIndex: Int, columnCount: Int): Boolean {
    return pageIndex == 7 || pageIndex == 6 || (pageIndex == 2 && columnCount > 1)
}

private fun populatePages(
    page0: @Composable () -> Unit,
    page1: @Composable () -> Unit,
    page2: @Composable (Boolean) -> Unit,
    page2Visible: MutableState<Boolean>,
    page3: @Composable () -> Unit,
    page4: @Composable () -> Unit,
    page5: @Composable () -> Unit,
    page6: @Composable () -> Unit,
    page7: @Composable () -> Unit,
    slots: MutableIntObjectMap<@Composable () -> Unit>
) {
    // Each page is stored at its fixed index. That index is also the subcompose slot id in
    // measurePages, and it fixes the row order.
    slots[0] = page0.boxedInstance()
    slots[1] = page1.boxedInstance()
    // Page 2 is wrapped together with the visibility state, so it is composed with the current
    // multi-column flag.
    slots[2] = page2.boxedWithStateInstance(page2Visible)
    slots[3] = page3.boxedInstance()
    slots[4] = page4.boxedInstance()
    slots[5] = page5.boxedInstance()
    slots[6] = page6.boxedInstance()
    slots[7] = page7.boxedInstance()
}

private fun measurePages(
    minItemSize: Dp,
    horizontal: Arrangement.Horizontal,
    state: ExportPagerScaffoldState,
    vertical: Arrangement.Vertical,
    scope: SubcomposeMeasureScope,
    constraints: Constraints
): MeasureResult {
    // Zeroing the minimums lets each page measure at its own size rather than being stretched to
    // the incoming minimum.
    val measurePageConstraints = constraints.copy(minWidth = 0, minHeight = 0)
    var itemCount = constraints.maxWidth / scope.run { minItemSize.roundToPx() }
    val spacingPx = scope.run { horizontal.spacing.roundToPx() }
    var itemWidth = constraints.maxWidth
    // Use the largest column count whose item width is still at least minItemSize.
    if (itemCount > 1) {
        var matched = false
        do {
            val totalSpacing = spacingPx * (itemCount - 1)
            itemWidth = (constraints.maxWidth - totalSpacing) / itemCount
            if (itemWidth >= scope.run { minItemSize.roundToPx() }) {
                matched = true
                break
            }
            itemCount--
        } while (itemCount > 1)
        // With one column or fewer, itemWidth is the full width, so column and full-width
        // constraints end up equal.
        if (!matched) {
            itemCount = 1
            itemWidth = constraints.maxWidth
        }
    }
    val multipleColumnsConstraints = measurePageConstraints.copy(maxWidth = itemWidth)
    // This is written before the pages are subcomposed below, so page 2 reads the flag from this
    // pass.
    state.visible.value = itemCount > 1
    val measureScope = ExportPagerScaffoldState.MeasureScope(
        scope, constraints.maxWidth, minItemSize, horizontal, vertical
    )
    forEachPage(state.slots) { pageIndex, content ->
        val useFullWidth = isFullWidthPage(pageIndex, itemCount)
        val targetConstraints = if (useFullWidth) {
            measurePageConstraints
        } else {
            multipleColumnsConstraints
        }
        // The slot id is the page index. Only the first measurable is used, and the Box wrapper
        // gives each page a single root.
        val placeables = scope.subcompose(pageIndex, content).firstOrNull()?.measure(targetConstraints)
        if (placeables != null && placeables.width > 0 && placeables.height > 0) {
            // Every page claims at least minItemSizePx of row width, even if it measured narrower.
            var size = placeables.width.coerceAtLeast(measureScope.minItemSizePx)
            var desiredWidth = measureScope.widthWith(placeables.width)
            // A page that would overflow a non-empty row goes through flushRow first. A page in an
            // empty row is always added, even when too wide.
            if (measureScope.currentRow.isNotEmpty() && desiredWidth > measureScope.maxWidth) {
                measureScope.flushRow()
            }
            if (measureScope.currentRow.isNotEmpty()) {
                size += measureScope.rowWidth + measureScope.horizontalSpacingPx
            }
            measureScope.rowWidth = size
            measureScope.rowHeight = max(measureScope.rowHeight, placeables.height)
            measureScope.currentRow.add(placeables)
            desiredWidth = measureScope.rowWidth
            // The row is flushed once it reaches maxWidth or isRowFull reports true.
            if (desiredWidth >= measureScope.maxWidth || measureScope.isRowFull()) {
                measureScope.flushRow()
            }
        } else if (placeables != null) {
            // Pages with zero width or height are kept out of the rows and are placed at the
            // origin by placePages.
            measureScope.emptySizePlaceables.add(placeables)
        }
    }
    // This handles the last row, which the per-page checks leave open unless it filled up.
    measureScope.flushRow()
    val measureResult = ExportPagerScaffoldState.MeasureResult2(
        width = measureScope.maxRowWidth,
        height = measureScope.totalHeight,
        breakpoint = measureScope.minItemSize,
        maxItemsPerRow = measureScope.maxItemCount,
        horizontalArrangement = measureScope.horizontalArrangement,
        verticalArrangement = measureScope.verticalArrangement,
        lineDataList = measureScope.lines,
        emptySizePlaceables = measureScope.emptySizePlaceables
    )
    // The content size is clamped into the incoming constraints before it becomes the layout size.
    val rootWidth = constraints.constrainWidth(measureResult.width)
    val rootHeight = constraints.constrainHeight(measureResult.height)
    return scope.layout(rootWidth, rootHeight) {
        placePages(measureResult, rootWidth, rootHeight, scope, this)
    }
}

private fun placePages(
    result: ExportPagerScaffoldState.MeasureResult2,
    width: Int,
    height: Int,
    scope: SubcomposeMeasureScope,
    placementScope: Placeable.PlacementScope
) {
    // These are placed first, before placeChildren positions the row items.
    for (emptyPlaceable in result.emptySizePlaceables) {
        with(placementScope) { emptyPlaceable.place(0, 0) }
    }
    val totalSize = IntSize(width, height)
    // placeChildren takes the size packed as width in the high and height in the low 32 bits.
    val packedSize = (totalSize.width.toLong() shl 32) or (totalSize.height.toLong() and 0xFFFFFFFFL)
    result.placeChildren(scope, packedSize, scope.layoutDirection) { x, y, placeable ->
        with(placementScope) { placeable.place(x, y) }
    }
}

/**
 * Reading state.value inside the returned composable makes the wrapped content recompose when the
 * state changes.
 */
fun <T> (@Composable (T) -> Unit).boxedWithStateInstance(state: State<T>): @Composable () -> Unit {
    return {
        Box(contentAlignment = Alignment.TopStart) {
            this@boxedWithStateInstance(state.value)
        }
    }
}

/**
 * The Box gives the page one root node aligned to the top start, whatever the page emits.
 */
fun (@Composable () -> Unit).boxedInstance(): @Composable () -> Unit {
    return {
        Box(contentAlignment = Alignment.TopStart) {
            this@boxedInstance()
        }
    }
}
