/*
 * Stacks a full-size Pager showing the caller's pages and, when both indicator lambdas are
 * supplied, an Indicator on top of it. The indicator gets its scroll progress as state collected
 * from the pager state's offset flow and its current page from the pager state on each
 * recomposition. It sits 8 dp in from the bottom centre for horizontal paging or from the centre
 * end for vertical paging.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ImageBanner(
    pageCount: Int,
    content: @Composable PagerScope.() -> Unit,
    indicatorItem: (@Composable (Int) -> Unit)?,
    indicatorContent: (@Composable IndicatorScope.() -> Unit)?,
    modifier: Modifier = Modifier,
    pagerState: PagerController = rememberBannerState(),
    orientation: Orientation = Orientation.Horizontal,
    loop: Boolean = true,
    autoScrollDelay: Long = 3000,
) {
    Box(modifier,
        contentAlignment = Alignment.TopStart) {

        Pager(
            pageCount = pageCount,
            modifier = Modifier
                .fillMaxSize(),
            state = pagerState,
            orientation = orientation,
            infiniteLoop = loop,
            autoScroll = autoScrollDelay
        ) {
            content()
        }

        // Only the pager is shown unless both indicator lambdas are given; either one alone is not
        // enough.
        if (indicatorItem == null || indicatorContent == null) return@Box

        // The flow is re-created only when orientation or pager state changes, so recomposition keeps one
        // collector. Progress reads 0f until the flow first emits.
        val progress by remember(orientation, pagerState) {
            pagerState.pageOffsetFlow()
        }.collectAsState(0f)
        // Read straight from the pager state during composition rather than collected from a flow.
        val currentPage = pagerState.getCurrentPage()

        Indicator(
            pageCount,
            progress,
            currentPage,
            indicatorItem,
            indicatorContent,
            modifier = Modifier
                .padding(8.dp)
                .align(
                    if (orientation == Orientation.Horizontal) Alignment.BottomCenter
                    else Alignment.CenterEnd
                ),
            orientation = orientation
        )

    }
}
