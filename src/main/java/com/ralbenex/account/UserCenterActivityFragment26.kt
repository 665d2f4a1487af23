/*
 * Renders one virtual fragment route in Compose by getting or creating its content, binding a
 * coroutine scope, activity and manager to it, and updating its route on every composition. While
 * that content stays composed, it dispatches fragment results and links it to the host lifecycle,
 * then undoes both on dispose.
 */
package com.ralbenex.account

import androidx.compose.foundation.layout.PaddingValues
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

class UserCenterActivityFragment26(
    val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    val scope: VirtualFragmentManager.RegisterScope,
) {
    @Composable
    fun composeFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Keyed on function only, so the first instance survives route changes; withRoute below
        // refreshes the route.
        val content = remember(function) {
            scope.manager.getOrCreateFragmentInstance(route, function)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        content.withRoute(route)
        val owner = LocalLifecycleOwner.current
        // Runs once per content instance; a different remembered content disposes the old effect
        // before this body runs again.
        DisposableEffect(content) {
            scope.manager.dispatchFragmentResults()
            // Only LifecycleFragmentHost content is observed; other content is just bound and
            // rendered.
            val observer = when (content) {
                is LifecycleFragmentHost -> VirtualFragmentLifecycleObserver(content)
                else -> null
            }
            observer?.let { owner.lifecycle.addObserver(it) }
            onDispose {
                observer?.let { owner.lifecycle.removeObserver(it) }
                // Nulling these on dispose releases the activity and manager from content that
                // outlives composition.
                content.withScope(null)
                content.withActivity(null)
                content.withManager(null)
            }
        }
        content.render(scope.paddingState.value as PaddingValues, route)
    }
}
