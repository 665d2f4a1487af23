/*
 * Composable host for one virtual-fragment route. It takes a cached instance from the manager and
 * wires it to this composition's coroutine scope, activity and manager. While composed it keeps a
 * lifecycle observer attached, then renders the fragment with the current padding.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffect
import unnamed.VirtualFragmentContent

import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute

import unnamed.LifecycleFragmentHost

internal class RegisterVirtualFragmentsInlineFragment(
    private val function: () -> VirtualFragmentContent<VirtualFragmentRoute>,
    private val scope: VirtualFragmentManager.RegisterScope,
) {
    @androidx.compose.runtime.Composable
    fun RegisterContent(
        route: VirtualFragmentRoute,
    ) {
        val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
        // Keyed only on function, so the instance and its wiring survive recompositions; a new
        // route alone does not rebuild it.
        val fragment = androidx.compose.runtime.remember(function) {
            val fragment = scope.manager.getOrCreateFragmentInstance(
                route,
                function,
            )

            fragment
                .withScope(coroutineScope)
                .withActivity(scope.activity)
                .withManager(scope.manager)
        }

        // Runs on each recomposition so the remembered instance holds the current route.
        fragment.withRoute(route)

        val owner = androidx.lifecycle.compose.LocalLifecycleOwner.current

        DisposableEffect(fragment) {
            scope.manager.dispatchFragmentResults()

            // Only LifecycleFragmentHost fragments get an observer; others pass null, which the
            // disposable skips.
            val observer = if (fragment is LifecycleFragmentHost) {
                VirtualFragmentLifecycleObserver(fragment)
            } else null
            observer?.let { owner.lifecycle.addObserver(it) }

            SecondRegisterEffectDisposable(observer, fragment, owner)
        }

        fragment.render(
            scope.paddingState.value,
            route,
        )
    }
}
