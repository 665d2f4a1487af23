/*
 * Holds, as a reusable class, the disposable effect body that hooks a virtual fragment to the host
 * lifecycle. It dispatches fragment results, adds an observer for a LifecycleFragmentHost, and on
 * dispose removes that observer and clears the fragment's context.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import unnamed.LifecycleFragmentHost
import unnamed.VirtualFragmentContent

/**
 * Implementing Function1 lets an instance be passed directly as a DisposableEffect body.
 */
internal class RegisterFragment47Effect(private val registerScope: VirtualFragmentManager.RegisterScope, private val fragment: VirtualFragmentContent<*>, private val owner: LifecycleOwner) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        registerScope.manager.dispatchFragmentResults()

        // For any fragment other than a LifecycleFragmentHost no observer is made, so the add and
        // the removal are both skipped.
        val lifecycleObserver = if (fragment is LifecycleFragmentHost) {
            VirtualFragmentLifecycleObserver(fragment)
        } else {
            null
        }
        lifecycleObserver?.let { observer ->
            owner.lifecycle.addObserver(observer)
        }

        // onDispose
        return scope.onDispose {
            // 移除观察生命周期
            lifecycleObserver?.let { observer ->
                owner.lifecycle.removeObserver(observer)
            }

            // 删除上下文
            fragment.withScope(null)
            // Scope, activity and manager are cleared only after the observer is removed.
            fragment.withActivity(null)
            fragment.withManager(null)
        }
    }
}
