/*
 * Effect cleanup that removes the given network status listener from NetworkUtils when the owning
 * disposable effect is disposed.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.DisposableEffectResult

import com.ralbenex.codeutils.NetworkUtils

internal class HairItemsRefreshDisposable(
   private val listener: NetworkUtils.OnNetworkStatusChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        NetworkUtils.unregisterNetworkListener(listener)
    }
}
