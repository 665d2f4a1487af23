/*
 * Calls the stored block with a new action that scrolls state to its last item when the block
 * invokes it.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToEndRunner(
    private val block: suspend (suspend () -> Unit) -> Unit,
    private val state: LazyListState,
) {
    suspend fun runBlock() {
        block { ScrollToEndAction(state).invokeAction() }
    }
}
