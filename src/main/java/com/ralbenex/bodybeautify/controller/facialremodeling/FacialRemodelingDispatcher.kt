/*
 * Delivers an integer input mode to registered listeners on the main dispatcher. Adding and
 * removing listeners lock the listener vector. postNotify hands the call to a main executor, which
 * is created on first use. On that executor, the current listeners are copied into a second vector
 * under the same lock, and each copy is called after the lock is released. A callback can
 * therefore add or remove listeners without changing the pass already running.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import androidx.compose.runtime.collection.mutableVectorOf
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

/**
 * 事件分发管理者
 */
class FacialRemodelingDispatcher {

    private val listeners = mutableVectorOf<Listener>()

    /**
     * Reused snapshot that only notifyListeners fills and walks. It is cleared and refilled on
     * each notification, so no new vector is allocated per event.
     */
    private val pendingListeners = mutableVectorOf<Listener>()

    /**
     * Built on the first getExecutor call. Until a notification is posted, the main dispatcher is
     * never touched.
     */
    private val executor = lazy { createMainExecutor() }

    /**
     * 回调监听
     */
    fun interface Listener {
        fun onUpdate(inputMode: Int)
    }

    /**
     * 添加监听事件
     */
    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun getExecutor(): Executor {
        return executor.value
    }

    fun postNotify(inputMode: Int) {
        getExecutor().execute { notifyListeners(this, inputMode) }
    }

    /**
     * 移除监听事件
     */
    fun removeListener(listener: Listener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    companion object {
        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2

        private fun createMainExecutor(): Executor = Dispatchers.Main.asExecutor()

        /**
         * 统一处理事件发送
         */
        private fun notifyListeners(dispatcher: FacialRemodelingDispatcher, inputMode: Int) {
            // Copying under the lock and calling outside it keeps listener code from running while
            // the lock is held.
            synchronized(dispatcher.listeners) {
                dispatcher.pendingListeners.clear()
                dispatcher.pendingListeners.addAll(dispatcher.listeners)
            }
            dispatcher.pendingListeners.forEach { it.onUpdate(inputMode) }
        }
    }
}
