/*
 * A click handler that first reports the option through onSelect and then scrolls the list to the
 * item after index.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyListState
import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectAndScrollAction(
    private val onSelect: (SkinToneOption) -> Unit,
    private val option: SkinToneOption,
    private val scope: CoroutineScope,
    private val state: LazyListState,
    private val index: Int,
) : () -> Unit {
    fun invokeAndScroll() {
        onSelect(option)
        // The scroll runs in a launched coroutine, so the handler returns without waiting, and the
        // selection is reported before any scrolling starts.
        scope.launch { ScrollToNextItem(state, index).scrollNext() }
    }

    override fun invoke() {
        invokeAndScroll()
    }
}
