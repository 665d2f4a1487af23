/*
 * Returns the composable that renders one virtual fragment for a route. The manager supplies the
 * instance, bound to this composition's coroutine scope, the activity and the manager. An inline
 * DisposableEffect hooks the fragment to the host lifecycle and unbinds it again on dispose.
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

internal fun RegisterFragment41(factory: () -> VirtualFragmentContent<VirtualFragmentRoute>, registerScope: VirtualFragmentManager.RegisterScope): @Composable (VirtualFragmentRoute) -> Unit =
    { route ->
        val coroutineScope = rememberCoroutineScope()

        val fragmentById = remember(factory) {
            // Created once per factory. Route changes do not replace the instance and are applied
            // by withRoute below.
            registerScope.manager
                .getOrCreateFragmentInstance(route, factory)
                .withScope(coroutineScope)
                .withActivity(registerScope.activity)
                .withManager(registerScope.manager)
        }

        fragmentById.withRoute(route)

        // 就是添加一个deffect。
        val lifecycleOwner = LocalLifecycleOwner.current
        val registerScopeValue = registerScope
        val fragmentValue = fragmentById
        DisposableEffect(fragmentValue) {
            // Called when the effect starts and again whenever fragmentValue changes, since that
            // is the effect's only key.
            registerScopeValue.manager.dispatchFragmentResults()

            // The observer exists only for a LifecycleFragmentHost. For other fragments it stays
            // null and the lifecycle is untouched.
            val lifecycleObserver = if (fragmentValue is LifecycleFragmentHost) {
                VirtualFragmentLifecycleObserver(fragmentValue)
            } else {
                null
            }
            lifecycleObserver?.let { observer ->
                // 添加 观察生命周期
                lifecycleOwner.lifecycle.addObserver(observer)
            }

            // onDisposable
            onDispose {
                // 移除观察生命周期
                lifecycleObserver?.let { observer ->
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }

                // 删除上下文
                fragmentValue.withScope(null)
                // Clearing scope, activity and manager undoes the binding made when the instance
                // was remembered.
                fragmentValue.withActivity(null)
                fragmentValue.withManager(null)
            }
        }

        // 执行函数。
        fragmentById.render(registerScope.paddingState.value, route)
    }
