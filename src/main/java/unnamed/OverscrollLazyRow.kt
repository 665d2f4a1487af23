/*
 * Builds a horizontal list with an extra panel on each side that is normally scrolled out of view.
 * OverscrollLazyRow creates the outer ScrollState and a ScrollStateNestedScrollConnection. It
 * disables overscroll effects and hands both to OverscrollLazyRowBoxed. That function measures the
 * available width and passes its scope to OverscrollLazyRowContent. OverscrollLazyRowContent lays
 * out panel, list and panel in one horizontally scrollable Row. The list fills the viewport
 * exactly, so the outer scroll range is twice the panel width in pixels, and the starting position
 * of one panel width shows only the list.
 */
package unnamed

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The initial scroll value is the panel width in pixels, which puts the first panel just
 * off-screen to the left. For example, 100.dp at density 2 gives 200 px, in a scroll range of 0 to
 * 400.
 */
fun createScrollState(density: Density, width: Dp) =
    ScrollState(with(density) { width.roundToPx() })

/**
 * Content for [OverscrollLazyRow]
 */
@Composable
fun OverscrollLazyRowContent(
    scrollState: ScrollState,
    nestedScrollConnection: ScrollStateNestedScrollConnection,
    width: Dp,
    lazyListState: LazyListState,
    contentPadding: PaddingValues,
    reverseLayout: Boolean,
    horizontalArrangement: Arrangement.Horizontal,
    verticalAlignment: Alignment.Vertical,
    flingBehavior: FlingBehavior,
    userScrollEnabled: Boolean,
    lazyListContent: LazyListScope.() -> Unit,
    firstBoxContent: @Composable BoxScope.(Constraints) -> Unit,
    secondBoxContent: @Composable BoxScope.(Constraints) -> Unit,
    scope: BoxWithConstraintsScope
) {
    // Row content width is width + maxWidth + width, while the viewport is maxWidth. This leaves
    // exactly 2 × width px of outer scroll.
    Row(
        modifier = Modifier
            // The outer scroll is driven only through the nested scroll connection
            .horizontalScroll(
                state = scrollState,
                enabled = false,
                reverseScrolling = false
            )
            .nestedScroll(nestedScrollConnection),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This leading panel is fully visible only when the outer scroll value is 0.
        Box(
            modifier = Modifier.width(width),
            contentAlignment = Alignment.TopStart
        ) {
            // Receives the outer BoxWithConstraints constraints, not this box's own width-limited
            // constraints.
            firstBoxContent(scope.constraints)
        }

        // Sized to the measured viewport width, so at scroll value width px it covers the whole
        // visible area. Its own scroll events reach the Row's nested scroll connection as the
        // parent.
        LazyRow(
            modifier = Modifier.width(scope.maxWidth),
            state = lazyListState,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            content = lazyListContent
        )

        // This trailing panel is fully visible only when the outer scroll value reaches its
        // maximum of 2 × width px.
        Box(
            modifier = Modifier.width(width),
            contentAlignment = Alignment.TopStart
        ) {
            secondBoxContent(scope.constraints)
        }
    }
}

/**
 * Box for [OverscrollLazyRow]
 */
@Composable
fun OverscrollLazyRowBoxed(
    modifier: Modifier,
    scrollState: ScrollState,
    nestedScrollConnection: ScrollStateNestedScrollConnection,
    width: Dp,
    lazyListState: LazyListState,
    contentPadding: PaddingValues,
    reverseLayout: Boolean,
    horizontalArrangement: Arrangement.Horizontal,
    verticalAlignment: Alignment.Vertical,
    flingBehavior: FlingBehavior,
    userScrollEnabled: Boolean,
    lazyListContent: LazyListScope.() -> Unit,
    firstBoxContent: @Composable BoxScope.(Constraints) -> Unit,
    secondBoxContent: @Composable BoxScope.(Constraints) -> Unit
){
    // Supplies maxWidth and constraints through its scope, which the content uses to size the
    // LazyRow and pass to both panels.
    BoxWithConstraints(
        modifier = modifier,
        propagateMinConstraints = false,
    ) {
        // Passing this scope lets the content read the measured width without nesting another
        // BoxWithConstraints.
        OverscrollLazyRowContent(
            scrollState = scrollState,
            nestedScrollConnection = nestedScrollConnection,
            width = width,
            lazyListState = lazyListState,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            lazyListContent = lazyListContent,
            firstBoxContent = firstBoxContent,
            secondBoxContent = secondBoxContent,
            scope = this
        )
    }
}

/**
 * [LazyRow] wrapped into [ScrollState]
 */
@Composable
fun OverscrollLazyRow(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    width: Dp = 100.dp,
    scrollState: ScrollState = LocalDensity.current.let { density ->
        rememberSaveable(
            density.density,
            width,
            saver = ScrollState.Saver
        ) {
            // Density and width are keys, so a change to either discards the saved position and
            // starts again at the new pixel width. Otherwise the value survives recreation through
            // ScrollState.Saver.
            createScrollState(density, width)
        }
    },
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal =
        if (!reverseLayout) Arrangement.Start else Arrangement.End,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    userScrollEnabled: Boolean = true,
    firstBoxContent: @Composable BoxScope.(Constraints) -> Unit = {},
    secondBoxContent: @Composable BoxScope.(Constraints) -> Unit = {},
    content: LazyListScope.() -> Unit
) {
    // The connection receives the panel width already converted to pixels. That matches the units
    // of the ScrollState's value.
    val nestedScrollConnection = with(LocalDensity.current ) {
        // Keyed on scrollState, width and density so the connection's px width follows any change
        // to them, including for a caller-supplied state.
        remember(scrollState, width, density) {
            ScrollStateNestedScrollConnection(width.roundToPx(), scrollState)
        }
    }
    // A null factory turns off the default overscroll effect for every scrollable inside,
    // including the LazyRow.
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
        // The remaining parameters pass through unchanged. Only the nested scroll connection is
        // added here.
        OverscrollLazyRowBoxed(
            modifier = modifier,
            scrollState = scrollState,
            nestedScrollConnection = nestedScrollConnection,
            width = width,
            lazyListState = state,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            lazyListContent = content,
            firstBoxContent = firstBoxContent,
            secondBoxContent = secondBoxContent
        )
    }
}
