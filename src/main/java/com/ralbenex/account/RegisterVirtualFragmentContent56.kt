/*
 * Renders a route's virtual fragment within Compose. The fragment comes from the manager's
 * get-or-create lookup with the given factory and is bound to a composition coroutine scope, the
 * activity and the manager. It is then drawn with the scope's current padding. While that fragment
 * stays in composition, an effect delivers pending fragment results and keeps a lifecycle observer
 * on the local owner.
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

class RegisterVirtualFragmentContent56(
    private val factory: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope
){
    @Composable
    fun content(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Remembered per factory, so the lookup and bindings are not redone when only the route
        // changes.
        val fragment = remember(factory) {
            scope.manager.getOrCreateFragmentInstance(route, factory)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        // Runs outside remember, so a reused instance still gets the latest route on every
        // recomposition.
        fragment.withRoute(route)
        val owner = LocalLifecycleOwner.current
        DisposableEffect(fragment) {
            scope.manager.dispatchFragmentResults()
            val observer = if (fragment is LifecycleFragmentHost) {
                VirtualFragmentLifecycleObserver(fragment)
            } else {
                null
            }
            observer?.let { owner.lifecycle.addObserver(it) }
            onDispose {
                observer?.let { owner.lifecycle.removeObserver(it) }
                // Detach the fragment from this composition's scope, activity and manager.
                fragment.withScope(null)
                fragment.withActivity(null)
                fragment.withManager(null)
            }
        }
        fragment.render(scope.paddingState.value, route)
    }
}
