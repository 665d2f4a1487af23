/*
 * Supplies the body of a DisposableEffect as a function object. Each invocation dispatches pending
 * results, attaches a lifecycle observer when the fragment supports one, and returns the matching
 * disposable.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import unnamed.LifecycleFragmentHost
import unnamed.VirtualFragmentContent

class RegisteredFragment20Effect(
    private val registerScope: VirtualFragmentManager.RegisterScope,
    private val fragment: VirtualFragmentContent<*>,
    private val lifecycleOwner: LifecycleOwner
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The DisposableEffectScope argument is unused, and all state comes from the constructor.
     */
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        registerScope.manager.dispatchFragmentResults()
        // observer is null unless the fragment implements LifecycleFragmentHost.
        val observer = (fragment as? LifecycleFragmentHost)
            ?.let { VirtualFragmentLifecycleObserver(it) }

        if (observer != null) {
            lifecycleOwner.lifecycle.addObserver(observer)
        }

        return RegisteredFragment20Disposable(observer, fragment, lifecycleOwner)
    }
}
