/*
 * A PagerState whose page count comes from a replaceable function held in Compose state, so
 * assigning a new function to pageCountState changes pageCount for any reader that observes it.
 */
package com.ralbenex.commont.utils

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class PagerStateCompat(
    currentPage: Int = 0,
    currentPageOffsetFraction: Float = 0f,
    pageCountFunction: () -> Int
) : PagerState(
    currentPage = currentPage,
    currentPageOffsetFraction = currentPageOffsetFraction
) {

    override val pageCount: Int
        get() = pageCountState.value()

    var pageCountState: MutableState<() -> Int> =
        mutableStateOf(pageCountFunction)
}
