/*
 * Builds the DisposableEffect body used by UserCenterActivityFragment20: on entering composition
 * it dispatches fragment results, attaches a lifecycle observer when the content is a
 * LifecycleFragmentHost, and returns a result object that reverses this on dispose.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import unnamed.LifecycleFragmentHost
import unnamed.VirtualFragmentContent

class UserCenterActivityFragment29Effect(
    val scope: VirtualFragmentManager.RegisterScope,
    val content: VirtualFragmentContent<*>,
    val owner: LifecycleOwner,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableScope: DisposableEffectScope): DisposableEffectResult {
        scope.manager.dispatchFragmentResults()
        val observer = when (content) {
            is LifecycleFragmentHost -> VirtualFragmentLifecycleObserver(content)
            else -> null
        }
        observer?.let { owner.lifecycle.addObserver(it) }
        // The same observer instance goes to the result, so dispose removes exactly the one added
        // here.
        return UserCenterActivityFragment29EffectResult(observer, content, owner)
    }
}
