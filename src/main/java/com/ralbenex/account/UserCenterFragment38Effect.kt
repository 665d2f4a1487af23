/*
 * Runs as the body of a DisposableEffect. It dispatches pending fragment results and attaches a
 * lifecycle observer when the content is a LifecycleFragmentHost. It then returns a result object
 * that later undoes that work.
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
 * Registers a lifecycle observer for lifecycle-aware content while it stays in composition.
 */
class UserCenterFragment38Effect(
    private val scope: VirtualFragmentManager.RegisterScope,
    private val content: VirtualFragmentContent<*>,
    private val owner: LifecycleOwner
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
            // Dispatch happens each time the effect starts, before any observer is attached.
            scope.manager.dispatchFragmentResults()
            val observer = if (content is LifecycleFragmentHost) VirtualFragmentLifecycleObserver(content) else null
            observer?.let { owner.lifecycle.addObserver(it) }
            // The observer is passed along, possibly null, so dispose removes exactly the instance
            // added here.
            return UserCenterFragment38EffectResult(
                observer,
                content,
                owner
            )
    }

}
