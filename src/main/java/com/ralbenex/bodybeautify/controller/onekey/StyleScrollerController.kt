/*
 * Lets code outside composition scroll a LazyListState. InstallDelegate registers a callback
 * inside a DisposableEffect, and that callback launches a centered scroll; dispatchIndex forwards
 * an index to whichever callback is registered. Only one callback is held at a time, and a later
 * install replaces the earlier one. Calls to dispatchIndex before installation or after disposal
 * do nothing.
 */
package com.ralbenex.bodybeautify.controller.onekey

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.LazyListScrollHelper

/**
 * 一键美体定位控制器。
 *
 * 维护滚动回调，封装 [LazyListState] 滚动。
 */
class StyleScrollerController {
    fun interface ScrollCallback {
        fun onIndexChanged(index: Int)
    }

    private var listener: ScrollCallback? = null

    /**
     * 挂载滚动回调。
     */
    private fun installDelegate(listener: ScrollCallback): DisposableEffectResult {
        // Reinstalling an equal listener returns a no-op result, so disposing that effect does not
        // clear the listener.
        if (this.listener == listener) {
            return object : DisposableEffectResult {
                override fun dispose() = Unit
            }
        }
        this.listener = listener
        return object : DisposableEffectResult {
            override fun dispose() {
                // The identity check keeps an older effect's disposal from removing a newer
                // listener installed after it.
                if (listener === this@StyleScrollerController.listener) {
                    this@StyleScrollerController.listener = null
                }
            }
        }
    }

    /**
     * 派发滚动到指定索引。
     */
    fun dispatchIndex(index: Int) {
        listener?.onIndexChanged(index)
    }

    @Composable
    fun InstallDelegate(
        listState: LazyListState,
        coroutineScope: CoroutineScope = rememberCoroutineScope(),
    ) {
        // Keyed on both the list state and the scope, so changing either disposes the old callback
        // and installs one bound to the new pair.
        DisposableEffect(listState, coroutineScope) {
            installDelegate { index ->
                scrollToIndex(coroutineScope, listState, index)
            }
        }
    }

    companion object {

        /**
         * 在协程中滚动到指定索引，负数索引忽略。
         */
        fun scrollToIndex(
            coroutineScope: CoroutineScope,
            listState: LazyListState,
            index: Int,
        ) {
            // A negative index such as -1 returns without launching a coroutine.
            if (index < 0) return
            coroutineScope.launch {
                LazyListScrollHelper.scrollToItemCentered(listState, index)
            }
        }
    }
}
