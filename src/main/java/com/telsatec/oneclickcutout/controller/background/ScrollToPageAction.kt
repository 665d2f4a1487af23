/*
 * Suspends while the pager jumps to a fixed page without animation.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.foundation.pager.PagerState

class ScrollToPageAction(private val state: PagerState, private val page: Int) {
    suspend fun run() {
        state.scrollToPage(page)
    }
}
