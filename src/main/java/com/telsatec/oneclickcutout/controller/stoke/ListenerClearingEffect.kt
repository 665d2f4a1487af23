/*
 * Compose effect result that clears the controller's listener, by setting it to null, when
 * disposed.
 */
package com.telsatec.oneclickcutout.controller.stoke

import androidx.compose.runtime.DisposableEffectResult

// Эффект для очистки слушателя при dispose
private class ListenerClearingEffect(
    private val controller: StokeController
) : DisposableEffectResult {
    override fun dispose() {
        controller.setListener(null)
    }
}
