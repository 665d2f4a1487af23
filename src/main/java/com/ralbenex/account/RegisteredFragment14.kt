/*
 * Shows the content for a route inside Compose by fetching a fragment instance from the manager,
 * wiring it to a coroutine scope, the activity and the manager, and tying it to the host lifecycle
 * while it stays composed. The wiring set up inside remember is undone when the effect is
 * disposed.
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

/*
 * 渲染虚拟路由对应的 Fragment，并在组合期间将其绑定到宿主生命周期。
 */
class RegisteredFragment14(
    private val instanceFactory: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val registerScope: VirtualFragmentManager.RegisterScope,
) {
    @Composable
    fun renderFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()

        // Keyed only on instanceFactory, so a route change that keeps the same factory keeps this
        // instance and its wiring.
        val fragment = remember(instanceFactory) {
            registerScope.manager.getOrCreateFragmentInstance(route, instanceFactory)
                .withScope(coroutineScope)
                .withActivity(registerScope.activity)
                .withManager(registerScope.manager)
        }
        // Called on every recomposition, so the kept instance receives each new route.
        fragment.withRoute(route)

        val lifecycleOwner = LocalLifecycleOwner.current
        // Runs when the fragment enters composition and again whenever the instance changes.
        // Before each new run, onDispose undoes the earlier one.
        DisposableEffect(fragment) {
            registerScope.manager.dispatchFragmentResults()
            val observer = (fragment as? LifecycleFragmentHost)
                ?.let { VirtualFragmentLifecycleObserver(it) }

            if (observer != null) {
                lifecycleOwner.lifecycle.addObserver(observer)
            }

            onDispose {
                if (observer != null) {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
                // Clearing these references happens after observer removal, so the fragment keeps
                // no scope, activity or manager once it leaves.
                fragment.withScope(null)
                fragment.withActivity(null)
                fragment.withManager(null)
            }
        }

        fragment.render(registerScope.paddingState.value, route)
    }
}
