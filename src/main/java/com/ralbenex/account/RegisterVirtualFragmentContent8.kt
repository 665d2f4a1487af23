/*
 * Places one virtual fragment for a route into the Compose tree. It asks the manager for an
 * existing or new instance from the factory, binds it to a composition coroutine scope, the
 * activity and the manager, and renders it with the current padding. An effect keyed on the
 * fragment delivers pending fragment results, observes the local lifecycle when the fragment
 * supports it, and removes the observer on disposal.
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

class RegisterVirtualFragmentContent8(
    private val factory: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope
){
    @Composable
    fun content(route: VirtualFragmentRoute) {
        val rememberCoroutineScope = rememberCoroutineScope()
        val fragment = remember(factory) {
            scope.manager.getOrCreateFragmentInstance(route, factory)
                .withScope(rememberCoroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        fragment.withRoute(route)
        val owner = LocalLifecycleOwner.current
        DisposableEffect(fragment) {
            // Runs once each time the effect starts for a fragment, before any lifecycle observer
            // is attached.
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
        // Padding is read on each recomposition and passed along with the route.
        fragment.render(scope.paddingState.value, route)
    }
}
