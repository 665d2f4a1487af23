/*
 * Collects a flow of page indices and scrolls the given pager to each one without animation,
 * treating -1 as page 0 and passing other values through.
 */
package com.ralbenex.filter.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.flow.FlowCollector

internal class PagerPageCollector(private val state: PagerState) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        scrollToPage(value)
    }

    private suspend fun scrollToPage(page: Int) {
        if (page == -1) {
            state.scrollToPage(0)
        } else {
            state.scrollToPage(page)
        }
    }
}
