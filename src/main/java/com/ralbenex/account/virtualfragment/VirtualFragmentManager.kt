package com.ralbenex.account.virtualfragment

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import unnamed.LifecycleFragmentHost
import unnamed.VirtualFragmentContent

object VirtualFragmentManager {

    object UninitializedRoute : (VirtualFragmentRoute) -> Nothing {
        override fun invoke(p1: VirtualFragmentRoute): Nothing {
            error("Not initialized yet")
        }
    }

    object UnknownScreen : (Any?) -> Nothing {
        override fun invoke(p1: Any?): Nothing {
            error("Unknown screen $p1")
        }
    }

    class RegisterScope(val manager: VirtualFragmentManager, val activity: ComponentActivity, val paddingState: State<PaddingValues>) {

        object RouteContentKey : (VirtualFragmentRoute) -> Any? {
            override fun invoke(p1: VirtualFragmentRoute): Any? {
                return p1.clazzContentKey()
            }
        }

        class ConstantMap(val map: Map<Any?, Any?>) : (Any?) -> Map<Any?, Any?> {
            override fun invoke(p1: Any?): Map<Any?, Any?> {
                return map
            }
        }

        // Wraps an entry's composable content so it is invoked with the route
        fun routeContent(content: @Composable (VirtualFragmentRoute) -> Unit): @Composable (VirtualFragmentRoute) -> Unit =
            { route -> content(route) }

        @Composable
        fun fragmentContent(route: VirtualFragmentRoute, create: () -> VirtualFragmentContent<VirtualFragmentRoute>) {
            val coroutineScope = rememberCoroutineScope()
            // Keyed on create only, so a new route with the same create keeps this instance, and
            // scope, activity and manager are attached once per instance.
            val entryFragment = remember(create) {
                manager.getOrCreateFragmentInstance(route, create)
                    .withScope(coroutineScope)
                    .withActivity(activity)
                    .withManager(manager)
            }
            // Runs on every recomposition so the kept instance always holds the current route.
            entryFragment.withRoute(route)

            // 监听 PAUSED/RESUMED 等所有声明周期变化
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the instance, so the observer is added once per instance; disposal removes
            // it and clears the scope, activity and manager set at creation.
            DisposableEffect(entryFragment) {
                manager.dispatchFragmentResults()
                // Only LifecycleFragmentHost instances observe the lifecycle; others get null and
                // have nothing to remove.
                val observer = if (entryFragment is LifecycleFragmentHost) {
                    VirtualFragmentLifecycleObserver(entryFragment)
                } else null

                observer?.also { lifecycleOwner.lifecycle.addObserver(it) }
                onDispose {
                    observer?.also { lifecycleOwner.lifecycle.removeObserver(it) }
                    entryFragment.withScope(null)
                    entryFragment.withActivity(null)
                    entryFragment.withManager(null)
                }
            }
            // Reading paddingState.value here makes padding changes recompose this content.
            entryFragment.render(paddingState.value, route)
        }
    }

}
