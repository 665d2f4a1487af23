/*
 * Teardown returned by RegisteredFragment2's effect. It removes the lifecycle observer, if
 * present, from the owner captured when the effect ran, then sets the fragment's scope, activity
 * and manager to null.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import unnamed.VirtualFragmentContent

class RegisteredFragment2Disposable(
    private val observer: VirtualFragmentLifecycleObserver?,
    private val fragment: VirtualFragmentContent<*>,
    private val lifecycleOwner: LifecycleOwner
) : DisposableEffectResult {
    override fun dispose() {
        if (observer != null) {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
        fragment.withScope(null)
        fragment.withActivity(null)
        fragment.withManager(null)
    }
}
