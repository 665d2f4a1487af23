/*
 * Renders one virtual fragment route in Compose, doing inline what UserCenterActivityFragment20
 * delegates to an effect class. It gets or creates the content, binds a coroutine scope, activity
 * and manager to it, and while the content stays in composition dispatches fragment results and
 * links it to the host lifecycle.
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

class UserCenterActivityFragment23(
    val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    val scope: VirtualFragmentManager.RegisterScope,
) {
    @Composable
    fun composeFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Keyed on function only, so a new route with the same factory keeps this instance and its
        // bindings.
        val content = remember(function) {
            scope.manager.getOrCreateFragmentInstance(route, function)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        content.withRoute(route)
        val owner = LocalLifecycleOwner.current
        // Keyed on content, so this body runs when the content enters composition and again only
        // if a different instance is remembered.
        DisposableEffect(content) {
            scope.manager.dispatchFragmentResults()
            // Only LifecycleFragmentHost content gets an observer; other content receives no host
            // lifecycle events.
            val observer = when (content) {
                is LifecycleFragmentHost -> VirtualFragmentLifecycleObserver(content)
                else -> null
            }
            observer?.let { owner.lifecycle.addObserver(it) }
            onDispose {
                observer?.let { owner.lifecycle.removeObserver(it) }
                // Clearing the bindings on dispose stops the remembered content from holding the
                // activity and manager after it leaves composition.
                content.withScope(null)
                content.withActivity(null)
                content.withManager(null)
            }
        }
        content.render(scope.paddingState.value as PaddingValues, route)
    }
}
