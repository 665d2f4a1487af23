/*
 * Compose dispose hook that clears the focus manager and page state held by StickersState.
 */
package com.ralbenex.stickers.state

import androidx.compose.runtime.DisposableEffectResult

internal class InitStateDisposableEffect(private val state: StickersState) : DisposableEffectResult {

    override fun dispose() {
        state.focusManager = null
        state.pageState = null
    }
}
