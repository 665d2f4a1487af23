/*
 * Renders a route's fragment in Compose and reuses the instance while instanceFactory is
 * unchanged. The instance is wired to a coroutine scope, the activity and the manager, and stays
 * registered with the host lifecycle until RegisteredFragment2Disposable tears it down.
 */
package com.ralbenex.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import unnamed.LifecycleFragmentHost
import unnamed.VirtualFragmentContent

class RegisteredFragment2(private val instanceFactory: () -> VirtualFragmentContent<VirtualFragmentRoute>, private val registerScope: VirtualFragmentManager.RegisterScope) {
    @Composable
    public fun renderFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()

        val fragment = remember(instanceFactory) {
            registerScope.manager.getOrCreateFragmentInstance(route, instanceFactory)
                .withScope(coroutineScope)
                .withActivity(registerScope.activity)
                .withManager(registerScope.manager)
        }
        fragment.withRoute(route)

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(fragment) {
            // Pending fragment results are dispatched each time the effect starts, that is, on
            // entry and after each instance change.
            registerScope.manager.dispatchFragmentResults()
            val observer = (fragment as? LifecycleFragmentHost)
                ?.let { VirtualFragmentLifecycleObserver(it) }

            if (observer != null) {
                lifecycleOwner.lifecycle.addObserver(observer)
            }

            RegisteredFragment2Disposable(observer, fragment, lifecycleOwner)
        }

        // The padding value is read at render time, so each composition passes the value current
        // at that moment.
        fragment.render(registerScope.paddingState.value, route)
    }
}
