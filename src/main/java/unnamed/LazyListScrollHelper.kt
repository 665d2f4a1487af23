package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

/** Animated scrolls of a lazy list to an item, centred or at the start of the viewport. */
object LazyListScrollHelper {
    /** Centres a laid-out item in the viewport; an item not laid out is first scrolled into view. */
    suspend fun scrollToItemCentered(state: LazyListState, index: Int) {
        val target = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
        if (target == null) {
            state.animateScrollToItem(index)
            return
        }
        val info = state.layoutInfo
        val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2
        state.animateScrollBy((target.offset + target.size / 2 - viewportCenter).toFloat())
    }

    /** Brings the item to the start of the viewport with the given animation. */
    suspend fun scrollToItemAtStart(state: LazyListState, index: Int, animationSpec: AnimationSpec<Float> = spring()) {
        val target = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
        if (target == null) {
            state.animateScrollToItem(index)
            return
        }
        state.animateScrollBy((target.offset - state.layoutInfo.viewportStartOffset).toFloat(), animationSpec)
    }
}
