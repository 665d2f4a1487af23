package com.ralbenex.commont.utils

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls a lazy list to an item, at once or animated; negative indexes are ignored. */
object ScrollUtils {
    /** Jumps so that item [index] is the first visible one. */
    suspend fun scrollToItem(state: LazyListState, index: Int) {
        if (index >= 0) state.scrollToItem(index)
    }

    /** Animates until item [index] is the first visible one. */
    suspend fun smoothScrollToItem(state: LazyListState, index: Int) {
        if (index >= 0) state.animateScrollToItem(index)
    }

    /** Animates to item [index], its start [offset] pixels past the list's start. */
    suspend fun animateScrollToIndex(state: LazyListState, index: Int, offset: Float = 0f) {
        if (index >= 0) state.animateScrollToItem(index, offset.toInt())
    }
}
