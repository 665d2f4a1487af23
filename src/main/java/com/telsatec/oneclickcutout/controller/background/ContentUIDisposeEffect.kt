/*
 * When the composition effect is disposed, it unregisters the network listener it was given.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.runtime.DisposableEffectResult
import com.ralbenex.codeutils.NetworkUtils.NetworkListener

class ContentUIDisposeEffect(
    private val listener: NetworkListener
) : DisposableEffectResult {

    override fun dispose() {
        listener.unregister()
    }
}
