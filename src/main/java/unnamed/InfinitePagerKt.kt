/*
 * Builds Pager state for a looping pager: it fixes the page count at PAGE_COUNT and starts near
 * the middle, so the user can scroll both ways. scrollToNextPage moves forward one page and wraps
 * to page 0 at the end, and autoScroll attaches an auto-scroll element.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

const val PAGE_COUNT = 1000

fun defaultPageCount(): Int {
    return PAGE_COUNT
}

/**
 * 无限循环Pager滚动状态
 */
@Composable
fun rememberInfinitePagerState(
    initialPage: Int = 0,
    initialPageOffsetFraction: Float = 0f,
    pageCycle: Int = -1
): PagerState {
    val initialPageCount = if (pageCycle > 0) {
        PAGE_COUNT / 2
    } else {
        PAGE_COUNT / 2
    }

    // With pageCycle 3 and initialPage 1, 500 - 500 % 3 = 498, which is a multiple of 3, so the
    // index is 499 and index % pageCycle equals initialPage.
    val index = if (pageCycle > 0) {
        val realCount = initialPageCount
        (realCount - realCount % pageCycle) + initialPage
    } else {
        // Without a cycle the start is 500 + initialPage, which leaves about 500 pages behind it.
        initialPageCount + initialPage
    }


    return rememberPagerState(
        initialPage = index,
        initialPageOffsetFraction = initialPageOffsetFraction,
        pageCount = ::defaultPageCount
    )
}

suspend fun PagerState.scrollToNextPage() {
    val state = this
    // Any exception from either scroll call is caught and ignored.
    try {
        // At the last page (999) it jumps to page 0 without animation instead of animating past
        // the count.
        if (state.currentPage == PAGE_COUNT - 1) {
            state.scrollToPage(0)
        } else {
            state.animateScrollToPage(state.currentPage + 1)
        }
    } catch (_: Exception) {
    }
}

/**
 * 自动滚动Pager
 */
fun Modifier.autoScroll(
    state: PagerState,
    delayMillis: Long = 3000L
): Modifier {

    // The element is chained after any modifiers already present.
    return this.then(AutoInfinitePagerScrollElement(state, delayMillis))
}
