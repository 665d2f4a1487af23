/*
 * Draws a virtual fragment for a route and ties it to the host lifecycle. Content is fetched and
 * wired once per factory and refreshed with the route on every recomposition. Observer setup and
 * teardown are handed to UserCenterFragment38Effect through DisposableEffect.
 */
package com.ralbenex.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import unnamed.VirtualFragmentContent

/**
 * Renders a registered virtual fragment for a route and ties its lifecycle to the composition.
 */
class UserCenterFragment29(
    private val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope
) : @Composable (VirtualFragmentRoute) -> Unit {
    @Composable
    fun renderVirtualFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Keyed only on function, so a new route alone does not build or rewire another instance.
        val content = remember(function) {
            scope.manager.getOrCreateFragmentInstance(route, function)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        // Runs on every recomposition so the remembered content still sees the latest route.
        content.withRoute(route)
        val lifecycleOwner = LocalLifecycleOwner.current
        val observerRegister = remember(scope, content, lifecycleOwner) {
            UserCenterFragment38Effect(scope, content, lifecycleOwner)
        }
        // Restarts only when content changes; leaving composition runs the dispose of the returned
        // result.
        DisposableEffect(content, observerRegister)
        content.render(scope.paddingState.value, route)
    }

    @Composable
    override operator fun invoke(route: VirtualFragmentRoute) {
        renderVirtualFragment(route)
    }

}
