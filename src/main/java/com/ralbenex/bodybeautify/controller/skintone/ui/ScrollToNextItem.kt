/*
 * Scrolls to the item after index through ComposeLayoutUtils.scrollToItemCentered, so index 2
 * targets item 3.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyListState
import unnamed.ComposeLayoutUtils

internal class ScrollToNextItem(
    private val state: LazyListState,
    private val index: Int,
) {
    suspend fun scrollNext() {
        with(ComposeLayoutUtils) { state.scrollToItemCentered(index + 1) }
    }
}
