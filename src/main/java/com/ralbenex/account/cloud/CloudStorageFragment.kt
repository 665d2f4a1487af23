/*
 * Embeds a screen supplied by the "Main" module into this Compose-based virtual fragment. On first
 * composition the router result map is read under the key "ROUTING_NULL_KEY", cast to a
 * SimpleFragmentDelegate and passed to attachDelegate, which initializes it with the host
 * FragmentActivity, the scope and a callback that calls pop(). If a delegate comes back, it
 * observes the current lifecycle while it stays in composition and its binding root is shown full
 * size on a white background. Otherwise an empty spacer takes the same space.
 */
package com.ralbenex.account.cloud

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.ralbenex.account.virtualfragment.CloudStorageRoute
import com.ralbenex.commont.base.SimpleFragmentDelegate

import unnamed.Logger
import unnamed.Router
import unnamed.VirtualFragmentContent

class CloudStorageFragment() : VirtualFragmentContent<CloudStorageRoute>() {

    @Composable
    override fun render(
        values: PaddingValues,
        route: CloudStorageRoute,
    ) {
        // Keyed on this instance, so the router call and the initialization run once per instance
        // and not on every recomposition.
        val fragmentDelegate =
            remember(this) {
                // 通过路由从 Main 组件获取云存储页面的 FragmentDelegate
                val map = Router.builder()
                    .module("Main")
                    .action("getCloudFragment")
                    .build()
                    .call()
                    .map
                @Suppress("UNCHECKED_CAST")
                val delegate: SimpleFragmentDelegate<ViewDataBinding>? = if (map != null) {
                    try {
                        // The as? cast yields null for a missing or mismatched entry; the generic
                        // argument is erased, so the ViewDataBinding type is not checked at
                        // runtime.
                        map["ROUTING_NULL_KEY"] as? SimpleFragmentDelegate<ViewDataBinding>
                    } catch (e: Exception) {
                        // Any exception while reading the entry is logged and treated as no
                        // delegate.
                        Logger.instance.logError(e)
                        null
                    }
                } else {
                    null
                }
                // The remembered value is the result of attachDelegate, so a delegate that cannot
                // be attached for lack of a FragmentActivity or a scope also ends up null here.
                attachDelegate(delegate)
            }

        if (fragmentDelegate != null) {
            // 获取 LifecycleOwner（当前上下文）
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the delegate, so the observer is removed on dispose and registered again if
            // the delegate changes.
            DisposableEffect(fragmentDelegate) {
                lifecycleOwner.lifecycle.addObserver(fragmentDelegate)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(fragmentDelegate)
                }
            }

            // 使用 AndroidView 嵌入 Fragment 的 View
            AndroidView(
                modifier = Modifier.fillMaxSize()
                    .background(Color.White)
                    .padding(values),
                factory = { context ->
                    // 获取 Fragment 的 View 并将其返回给 Compose 的 AndroidView 处理
                    fragmentDelegate.dataBinding.root
                },
                onRelease = {
                    // 释放操作，如果需要的话
                },
                update = {
                    // 更新操作，如果需要的话
                }
            )
        } else {
            Spacer(modifier = Modifier.fillMaxSize())
        }
    }

    /**
     * 将 FragmentDelegate 依附到 Activity 和 Scope 上。
     *
     * @param fragmentDelegate 可空的 FragmentDelegate 实例
     * @return 绑定到 Activity 和 Scope 后的 FragmentDelegate 实例，或 null（如果参数缺失）
     */
    fun <T : ViewDataBinding> attachDelegate(fragmentDelegate: SimpleFragmentDelegate<T>?): SimpleFragmentDelegate<T>? {
        // 如果 fragmentDelegate 为 null，直接返回 null
        fragmentDelegate ?: return null

        // 获取当前 Activity，并确保其为 FragmentActivity 类型
        val activity = activity as? FragmentActivity ?: return null

        // 获取当前 Scope，如果为 null，则返回 null
        val scope = scope ?: return null

        // 初始化 FragmentDelegate
        fragmentDelegate.initialize(
            context = activity,
            coroutineScope = scope,
        ) {
            // This callback lets the delegate call pop() on this content.
            pop()
        }

        return fragmentDelegate
    }
}
