/*
 * Shows a virtual fragment for a route inside Compose and keeps it in step with the host
 * lifecycle. The wired content is built once per factory, told the current route on every
 * recomposition, and drawn with the register scope's padding.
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

class UserCenterFragment35(
    private val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope
) : @Composable (VirtualFragmentRoute) -> Unit {
    @Composable
    fun renderVirtualFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Remembered against function alone; route changes are applied by withRoute below instead.
        val content = remember(function) {
            scope.manager.getOrCreateFragmentInstance(route, function)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        content.withRoute(route)
        val lifecycleOwner = LocalLifecycleOwner.current
        // Pending fragment results are dispatched each time this effect starts for a content
        // instance.
        DisposableEffect(content) {
            scope.manager.dispatchFragmentResults()
            // Non-LifecycleFragmentHost content gets no observer, leaving nothing to remove on
            // dispose.
            val observer = if (content is LifecycleFragmentHost) VirtualFragmentLifecycleObserver(content) else null
            val observerRegister = observer?.also { lifecycleOwner.lifecycle.addObserver(it) }
            onDispose {
                observerRegister?.let { lifecycleOwner.lifecycle.removeObserver(it) }
                // Clears the scope, activity and manager set when the content was remembered.
                content.withScope(null)
                content.withActivity(null)
                content.withManager(null)
            }
        }
        content.render(scope.paddingState.value, route)
    }

    @Composable
    override operator fun invoke(route: VirtualFragmentRoute) {
        renderVirtualFragment(route)
    }

}
