package com.telsatec.oneclickcutout.controller.background

import com.ralbenex.stickers.background.SearchScaffoldState

class AwaitSearchState(private val state: SearchScaffoldState<BackgroundMaterial>) {
    /**
     * Suspends until flashSearchBar returns, so call it from a coroutine.
     */
    suspend fun run() {
        state.flashSearchBar()
    }
}
