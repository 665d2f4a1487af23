/*
 * Releases a pinnable container's pinned handle when the disposable effect that created it leaves
 * composition.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.layout.PinnableContainer

internal class PinnedHandleDisposer(
    private val handle: PinnableContainer.PinnedHandle?,
) : DisposableEffectResult {
    /**
     * A null handle, as when no pinnable container was available, leaves nothing to release.
     */
    override fun dispose() {
        handle?.release()
    }
}
