/*
 * Renders a strip of buttons: one fixed entry that clears the selection, then one button for each
 * tab from backgroundState.getTabs(). ProportionSelector chooses a LazyVerticalGrid or a LazyRow
 * from isGrid and passes the lazy scope to buildGridContent or buildRowContent. Both builders add
 * the fixed entry first and then the tab buttons. Every button reads and changes the same
 * BackgroundState: tab buttons call selectTab and the fixed entry calls resetTab. Only the row
 * layout scrolls, using a list state and coroutine scope that ProportionSelector remembers and
 * passes down so clicks can launch scrolls.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.ui.controller.background.IconTextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun buildRowContent(
    backgroundState: BackgroundState,
    scope: CoroutineScope,
    state: LazyListState,
    context: Context,
    listScope: LazyListScope
) {
    listScope.item {
        renderRowItem(backgroundState, scope, state, this)
    }
    // Each highlight comes from comparing the tab with getSelectedTab(), so it follows
    // BackgroundState rather than local state; for example, the tab at index 2 in getTabs() is
    // list item 3, and that item is scrolled to the center.
    listScope.itemsIndexed(backgroundState.getTabs()) { index, tab ->
        IconTextButton(
            modifier = Modifier.size(width = 45.dp, height = 60.dp),
            unselectedIcon = tab.getIconRes(),
            text = tab.label(context),
            selected = backgroundState.getSelectedTab() == tab,
            onClick = {
                backgroundState.selectTab(tab)
                scope.launch {
                    // The first row item is the "original" entry, so tabs start at index 1
                    with(ComposeLayoutUtils) { state.scrollToItemCentered(index + 1) }
                }
            }
        )
    }
}

/**
 * This builds the same item order as buildRowContent but keeps no scroll state, so clicks only
 * change BackgroundState.
 */
fun buildGridContent(
    backgroundState: BackgroundState,
    context: Context,
    gridScope: LazyGridScope
) {
    gridScope.item {
        renderGridItem(backgroundState, this)
    }
    gridScope.itemsIndexed(backgroundState.getTabs()) { _, tab ->
        IconTextButton(
            modifier = Modifier.size(width = 45.dp, height = 60.dp),
            unselectedIcon = tab.getIconRes(),
            text = tab.label(context),
            selected = backgroundState.getSelectedTab() == tab,
            onClick = {
                backgroundState.selectTab(tab)
            }
        )
    }
}

/**
 * This is the fixed first row entry: it is highlighted while isNoneTabSelected holds, and a click
 * clears the tab and scrolls the row back to item 0.
 */
@Composable
fun renderRowItem(
    backgroundState: BackgroundState,
    scope: CoroutineScope,
    state: LazyListState,
    itemScope: LazyItemScope
) {
    IconTextButton(
        modifier = Modifier.size(width = 45.dp, height = 60.dp),
        unselectedIcon = R.drawable.imagefix_bg_org_image,
        text = stringResource(R.string.imagefix_bg_org_image),
        selected = backgroundState.isNoneTabSelected,
        onClick = {
            resetAndScroll(backgroundState, scope, state)
        }
    )
}

/**
 * This is the grid version of the fixed entry; it only clears the selection, because the grid has
 * no list state to scroll.
 */
@Composable
fun renderGridItem(
    backgroundState: BackgroundState,
    gridItemScope: LazyGridItemScope
) {
    IconTextButton(
        modifier = Modifier.size(width = 45.dp, height = 60.dp),
        unselectedIcon = R.drawable.imagefix_bg_org_image,
        text = stringResource(R.string.imagefix_bg_org_image),
        selected = backgroundState.isNoneTabSelected,
        onClick = {
            resetSelection(backgroundState)
        }
    )
}

fun resetAndScroll(
    backgroundState: BackgroundState,
    scope: CoroutineScope,
    state: LazyListState
) {
    // resetTab runs synchronously before the scroll is launched, so the highlight still changes if
    // the scroll coroutine is cancelled when its remembered scope leaves composition.
    backgroundState.resetTab()
    scope.launch {
        with(ComposeLayoutUtils) { state.scrollToItemCentered(0) }
    }
}

fun resetSelection(backgroundState: BackgroundState) {
    backgroundState.resetTab()
}

/**
 * 快比例切换板
 */
@Composable
fun ProportionSelector(
    modifier: Modifier = Modifier,
    backgroundState: BackgroundState,
    isGrid: Boolean
) {
    val context = LocalContext.current
    // The same 20.dp gap separates row items and, through arrangement.spacing, grid rows; the
    // padding is 18.dp horizontal and 4.dp vertical.
    val arrangement = Arrangement.spacedBy(20.dp)
    val contentPadding = PaddingValues(18.dp, 4.dp)
    if (isGrid) {
        // Adaptive columns fit as many 45.dp cells as the width allows; a 300.dp width minus 36.dp
        // of padding leaves 264.dp, and (264 + 20) / (45 + 20) gives 4 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 45.dp),
            modifier = modifier,
            contentPadding = contentPadding,
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(arrangement.spacing),
            horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
            content = { buildGridContent(backgroundState, context, this) }
        )
    } else {
        // The state and scope are remembered only in the row branch, and they survive
        // recomposition so that every button scrolls the same list.
        val state = rememberLazyListState()
        val scope = rememberCoroutineScope()
        LazyRow(
            modifier = modifier,
            state = state,
            content = { buildRowContent(backgroundState, scope, state, context, this) },
            contentPadding = contentPadding,
            reverseLayout = false,
            horizontalArrangement = arrangement
        )
    }
}

//region Preview
@Preview
@Composable
fun ProportionSelectorPreview() {
    // The preview shows the row layout at full width on a white background.
    ProportionSelector(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        backgroundState = rememberBackgroundState(),
        isGrid = false
    )
}
//endregion
