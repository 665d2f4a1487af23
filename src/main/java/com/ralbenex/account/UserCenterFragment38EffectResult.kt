/*
 * Holds what UserCenterFragment38Effect set up and undoes it when Compose disposes the effect.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import unnamed.VirtualFragmentContent

class UserCenterFragment38EffectResult(
    private val observer: VirtualFragmentLifecycleObserver?,
    private val content: VirtualFragmentContent<*>,
    private val owner: LifecycleOwner
) : DisposableEffectResult {
    override fun dispose() {
        // A null observer means none was added, so only the content wiring is cleared.
        observer?.let { owner.lifecycle.removeObserver(it) }
        content.withScope(null)
        content.withActivity(null)
        content.withManager(null)
    }

}
