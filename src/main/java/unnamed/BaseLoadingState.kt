/*
 * Keeps the Compose state behind a loading screen and runs subclass fetch hooks without letting
 * their errors escape. busy is true while either loadingFlag or pendingFlag is true. loading
 * mirrors loadingFlag. enabled is switched only through enable and disable. load, refresh and sync
 * each call one abstract fetch method. They discard any ordinary exception but rethrow
 * CancellationException, so cancelling the calling coroutine still stops it.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import java.util.concurrent.CancellationException

/**
 * 加载状态基类
 */
abstract class BaseLoadingState {

    /**
     * 加载标记
     */
    open val loadingFlag: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 等待标记
     */
    open val pendingFlag: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 忙碌标记
     */
    open val busy: State<Boolean> = derivedStateOf(structuralEqualityPolicy()) { loadingFlag.value || pendingFlag.value }

    /**
     * 加载标记
     */
    open val loading: State<Boolean> = derivedStateOf(structuralEqualityPolicy()) { loadingFlag.value }

    /**
     * 激活标记
     */
    open val enabled: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 加载数据
     */
    open suspend fun load() {
        // A failure in fetchFirst is dropped here, so callers cannot tell success from failure
        // through this method.
        try {
            fetchFirst()
        } catch (error: Exception) {
            // Cancellation must propagate; swallowing it would leave a cancelled coroutine running
            // as if nothing happened.
            if (error is CancellationException) {
                throw error
            }
        }
    }

    /**
     * 重新加载
     */
    open suspend fun refresh() {
        try {
            fetchSecond()
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
        }
    }

    /**
     * 同步数据
     */
    open suspend fun sync() {
        try {
            fetchThird()
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
        }
    }

    /**
     * 禁用
     */
    open fun disable() {
        enabled.value = false
    }

    /**
     * 启用
     */
    open fun enable() {
        enabled.value = true
    }

    /**
     * 准备
     */
    abstract suspend fun prepare()

    /**
     * 加载
     */
    abstract suspend fun fetchFirst()

    /**
     * 刷新
     */
    abstract suspend fun fetchSecond()

    /**
     * 同步
     */
    abstract suspend fun fetchThird()

    /**
     * 释放资源
     */
    abstract suspend fun release()

    /**
     * 返回（顶栏的返回键）
     */
    abstract suspend fun back()

    /**
     * 提交（顶栏的完成键）
     */
    abstract suspend fun submit()

    /**
     * 是否可用
     */
    open fun isAvailable(): Boolean {
        return true
    }

    /**
     * 是否激活状态
     */
    fun isActive(): Boolean {
        return enabled.value
    }

    /**
     * 执行事件
     */
    abstract suspend fun handleEvent(result: CutoutResult)

    /**
     * 触发事件
     */
    abstract fun onEvent(result: CutoutResult)

    /**
     * 如果为激活状态则禁用
     */
    open fun disableLoadingIfActive() {
        // Acts only during a load, so a disable outside loading is not triggered here.
        if (loading.value && enabled.value) {
            disable()
        }
    }

    /**
     * 如果激活状态为否启用
     */
    open fun enableIfNotEnabled() {
        // Also requires loading, e.g. loading true and enabled false calls enable, while loading
        // false leaves enabled unchanged.
        if (loading.value && !enabled.value) {
            enable()
        }
    }

}
