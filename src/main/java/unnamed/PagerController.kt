package unnamed

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.Flow

class PagerController {
    val dragThreshold = 50
    val autoScrollDelay = 5000
    val state = com.lt.compose_views.compose_pager.a()
    var pageCount = 1
    val progress: Flow<Float>
        get() = snapshotFlow {
            val pageSize = state.e()
            if (pageSize != 0) {
                0f - (state.f().value / pageSize + state.b())
            } else {
                0f
            }
        }

    val pageFlow: Flow<Int>
        get() = snapshotFlow {
            // pageCount must not be zero, or this throws ArithmeticException.
            state.d().value % pageCount
        }

    fun getCurrentPage(): Int {
        return state.b() % pageCount
    }

    val scrollOffset: State<Float>
        get() = state.g()


    fun isScrolling(): Boolean {
        return state.j()
    }


    fun scrollToPage(index: Int) {
        // This starts far from zero so scrolling back works. With pageCount 3, index 1 gives 151,
        // and 151 % 3 is 1.
        state.q(index + pageCount * dragThreshold)
    }

    fun stepTo(step: Int) {
        val currentPage = getCurrentPage()
        // Only adjacent pages go through p. A wrap from 0 to the last page is not adjacent and
        // jumps.
        if (step == currentPage - 1) {
            state.p(com.lt.compose_views.compose_pager.b.d)
            return
        }
        if (step == currentPage + 1) {
            state.p(com.lt.compose_views.compose_pager.b.c)
            return
        }
        scrollToPage(step)
    }
}
