/*
 * Shows a route's fragment instance inside Compose: the register scope's manager supplies it, it
 * is bound to this composition's coroutine scope, activity and manager, and then it is rendered
 * with the current padding. An effect keyed on the instance dispatches pending results, attaches a
 * lifecycle observer and undoes both on disposal.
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

class UserCenterRegisterFragment47(
    private val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope
) {

    @Composable
    fun composeFragment(
        route: VirtualFragmentRoute
    ) {
        val compositionScope = rememberCoroutineScope()

        // The remember is keyed on function alone, so a changed route with the same factory keeps
        // this instance. The also block hands the instance the new route on every recomposition.
        val fragment = remember(function) {
            scope.manager
                .getOrCreateFragmentInstance(route, function)
                .withScope(compositionScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }.also { it.withRoute(route) }

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(fragment) {
            scope.manager.dispatchFragmentResults()
            // Only a LifecycleFragmentHost gets an observer; other instances still get results
            // dispatched and bindings cleared.
            val observer = (fragment as? LifecycleFragmentHost)
                ?.let(::VirtualFragmentLifecycleObserver)
            if (observer != null) {
                lifecycleOwner.lifecycle.addObserver(observer)
            }
            onDispose {
                observer?.let(lifecycleOwner.lifecycle::removeObserver)
                // Detach the fragment from the composition's scope, activity and manager
                fragment.withScope(null)
                fragment.withActivity(null)
                fragment.withManager(null)
            }
        }

        fragment.render(scope.paddingState.value, route)
    }
}
