/*
 * Gives a Compose disposable effect a dispose step that does nothing.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.runtime.DisposableEffectResult

class AiItemViewDisposeNoop : DisposableEffectResult {
    override fun dispose() {
    }
}
