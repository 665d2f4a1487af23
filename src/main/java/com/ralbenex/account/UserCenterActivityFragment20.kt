/*
 * Renders one virtual fragment route in Compose: it gets or creates the content from the manager,
 * binds a coroutine scope, activity and manager to it, and hands attach and detach work to
 * UserCenterActivityFragment29Effect, keyed on that content.
 */
package com.ralbenex.account

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import unnamed.VirtualFragmentContent

class UserCenterActivityFragment20(
    val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    val scope: VirtualFragmentManager.RegisterScope,
) {
    @Composable
    fun composeFragment(route: VirtualFragmentRoute) {
        val coroutineScope = rememberCoroutineScope()
        // Keyed on function alone, so a later call with a different route reuses this instance and
        // its bindings; withRoute below keeps the route current.
        val content = remember(function) {
            scope.manager.getOrCreateFragmentInstance(route, function)
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }
        content.withRoute(route)
        val owner = LocalLifecycleOwner.current
        DisposableEffect(content, UserCenterActivityFragment29Effect(scope, content, owner))
        // The cast throws if paddingState holds anything other than PaddingValues.
        content.render(scope.paddingState.value as PaddingValues, route)
    }
}
