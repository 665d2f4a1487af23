/*
 * Releases a pinned handle when a DisposableEffect leaves; with a null handle, dispose does
 * nothing.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.layout.PinnableContainer

class PinnedHandleDisposable(
    private val handle: PinnableContainer.PinnedHandle?
) : DisposableEffectResult {
    override fun dispose() {
        handle?.release()
    }
}
