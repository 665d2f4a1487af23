/*
 * Nulls the shared Ref when the effect is disposed, so the Ref does not keep its value after the
 * effect leaves composition.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.node.Ref

internal class RefClearDisposable(private val ref: Ref<Any>) : DisposableEffectResult {
    override fun dispose() {
        ref.value = null
    }
}
