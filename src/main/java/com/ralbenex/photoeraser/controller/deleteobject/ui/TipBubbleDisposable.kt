/*
 * On dispose, runs the callback the State holds at that moment, not the one it held when this was
 * created.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class TipBubbleDisposable(
    private val state: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        this.state.value.invoke()
    }
}
