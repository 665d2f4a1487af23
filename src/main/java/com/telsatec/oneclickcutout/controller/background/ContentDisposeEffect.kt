/*
 * When disposed, clears the item click handler on the controller's picker state.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.runtime.DisposableEffectResult

class ContentDisposeEffect(
    private val controller: BackgroundController
) : DisposableEffectResult {

    override fun dispose() {
        controller.pickerState.setOnItemClick(null)
    }
}
