/*
 * Wraps PagerState2 as an endless pager. Page numbers are reported modulo pageCount, and jump
 * requests add pageCount times dragThreshold (50). For example, with pageCount 3, scrollToPage(1)
 * requests page 151, which reads back as 151 % 3 = 1.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.lt.compose_views.compose_pager.PagerAction
import com.lt.compose_views.compose_pager.PagerState2
import kotlinx.coroutines.flow.Flow

class PagerController {
    val dragThreshold = 50
    val autoScrollDelay = 5000
    val state = PagerState2()
    var pageCount = 1
    val progress: Flow<Float>
        get() = snapshotFlow {
            val pageSize = state.pageCount
            if (pageSize != 0) {
                // The sign is flipped and the offset is scaled by the pager's own pageCount. This
                // yields 0 when that count is zero.
                0f - (state.offsetAnimatableValue.value / pageSize + state.currentPageValue)
            } else {
                0f
            }
        }

    val pageFlow: Flow<Int>
        get() = snapshotFlow {
            // pageCount must not be 0, or the modulo throws.
            state.currentPageState.value % pageCount
        }

    fun getCurrentPage(): Int {
        return state.currentPageValue % pageCount
    }

    val scrollOffset: State<Float>
        get() = state.offsetState


    fun isScrolling(): Boolean {
        return state.isOffsetAnimating
    }


    fun scrollToPage(index: Int) {
        state.requestPage(index + pageCount * dragThreshold)
    }

    fun stepTo(step: Int) {
        // step is compared against the wrapped index. For example, on page 2 of 3, stepTo(3) sends
        // NextPage, while stepTo(0) jumps to page 150.
        val currentPage = getCurrentPage()
        // Only adjacent pages go through a previous/next step. A wrap from 0 to the last page is not
        // adjacent and jumps.
        if (step == currentPage - 1) {
            state.setPendingAction(PagerAction.PreviousPage)
            return
        }
        if (step == currentPage + 1) {
            state.setPendingAction(PagerAction.NextPage)
            return
        }
        scrollToPage(step)
    }
}
