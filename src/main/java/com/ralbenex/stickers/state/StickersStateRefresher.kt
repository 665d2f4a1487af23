/*
 * Invoking it just awaits the bound state's collapseSuspend.
 */
package com.ralbenex.stickers.state

internal class StickersStateRefresher(private val state: StickersState) {

    suspend operator fun invoke() {
        state.collapseSuspend()
    }
}
