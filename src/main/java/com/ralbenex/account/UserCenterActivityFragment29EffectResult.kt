/*
 * Undo side of UserCenterActivityFragment29Effect: removes the observer it added, if any, and
 * clears the content's scope, activity and manager bindings.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import unnamed.VirtualFragmentContent

class UserCenterActivityFragment29EffectResult(
    val observer: VirtualFragmentLifecycleObserver?,
    val content: VirtualFragmentContent<*>,
    val owner: LifecycleOwner,
) : DisposableEffectResult {
    override fun dispose() {
        // A null observer means none was added, so only the bindings are cleared.
        observer?.let { owner.lifecycle.removeObserver(it) }
        content.withScope(null)
        content.withActivity(null)
        content.withManager(null)
    }
}
