/*
 * Disposal result returned by RegisterContent's DisposableEffect, so it runs when the fragment key
 * changes or the content leaves composition, detaching the observer added there.
 */
package com.ralbenex.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver

import unnamed.VirtualFragmentContent

/**
 * 效果销毁时移除生命周期观察者，并清空 Fragment 的协程作用域、Activity 与管理器
 */
internal class SecondRegisterEffectDisposable(
    private val observer: VirtualFragmentLifecycleObserver?,
    private val fragment: VirtualFragmentContent<*>,
    private val owner: LifecycleOwner,
) : DisposableEffectResult {
    override fun dispose() {
        // Null when the fragment is not a LifecycleFragmentHost, and then nothing is removed.
        observer?.let { owner.lifecycle.removeObserver(it) }
        fragment.withScope(null)
        fragment.withActivity(null)
        fragment.withManager(null)
    }
}
