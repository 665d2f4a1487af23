/*
 * Animates the list to its last item at index totalItemsCount - 1 from the current layout, so 5
 * items scroll to index 4.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToEndAction(
    private val state: LazyListState,
) {
    suspend fun invokeAction() {
        val index = state.layoutInfo.totalItemsCount - 1
        state.animateScrollToItem(index)
    }
}
