/*
 * Tracks three inputs (an active axis index that is -1 when none, a touch flag and an animation
 * flag) and turns them into a stream of idle/not-idle booleans. Each property setter fires its
 * callback only when the value really changes. blurStateFlow swaps the three callbacks for ones
 * that push events into a callbackFlow, seeds it with a snapshot and folds events into one mutable
 * record whose isIdle result is emitted without repeats. notifyAfterSettle collects that stream
 * and reports stable only after idle has held for SETTLE_DELAY_MS. Because the callbacks are plain
 * vars, the most recently started collection is the one that receives events.
 */
package com.ralbenex.commont.render.correction

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

// 修正类，只考虑角度变化时候，缩放平移不用考虑
// 调用者在有角度变化导致图象缩放时，调用一下，缩放，平移不用调
// 不考虑：角度变化时候，另一个角度，或者手势在旋转，缩放，平移的影响
// 如果模糊，就不要响应任何缩放操作
// 仅考虑角度变化即可

/**
 * [BlurCorrector] 管理多种“模糊”状态信号，
 *    只有当 **所有信号都为“空闲”** 才会判定为可以结束模糊。
 *
 *    活动角度变化：Axis变化，其他两个信号为跳过
 *    动画完成：其他为跳过
 *
 *
 *３个来源
 *　１） 外部：正在修改角度：如果表示图象角度在调整变化，就调用：onAxisChangedCallback()
 *      参数显示：当前正在操作第几个：-1为空闲，无动作
 *      你只要判断：值＝＝－１，就为空闲状态，就可以进行退出模糊操作了
 *  ２） 外部：手势正在处理：如果正在处理手势移动，就调用，onTouchChangedCallback(true)，结束就:onTouchChangedCallback(false)
 *  ３） 外部：动画完成：如果图象正在动画调整，就调用：有两个状态：onAnimationChangedCallback(runing)，结束就:onAnimationChangedCallback(false)
 *
 *
 * 调用说明：如果被触发了模糊，就 马上调用：onAnimationChangedCallback(true)，onTouchChangedCallback(true)，
 *        在你设置好顶点，动画完成后，调用：onAnimationChangedCallback(false)，onTouchChangedCallback(false)，一定要配对，
 *
 * */

 class BlurCorrector {
    // --------------------
    // Callbacks 由调用者设置
    // --------------------

    /** 活动轴是否正在被修改（-1 表示空闲） */
     var onAxisChangedCallback: (Int) -> Unit = ::onAxisChanged

    /** 触控（手指）是否按下 */
     var onAnimationChangedCallback: (Boolean) -> Unit = ::onAnimationChanged

    /** 动画是否在运行 */
     var onTouchChangedCallback: (Boolean) -> Unit = ::onTouchChanged

    // --------------------
    // 状态字段
    // --------------------
     var activeAxis: Int = -1
        set(value) {
            // Assigning the same value again fires no callback, so repeated writes produce no flow
            // events.
            if (field != value) {
                field = value
                // The field is updated before the callback runs, so a callback that reads
                // activeAxis sees the new value.
                onAxisChangedCallback(value)
            }
        }

     /**
      * Same change-only rule as activeAxis: only a transition between true and false fires the
      * callback.
      */
     var touching: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onTouchChangedCallback(value)
            }
        }

     /**
      * Same change-only rule: only a real transition fires the callback.
      */
     var animationRunning: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onAnimationChangedCallback(value)
            }
        }

    /**
     * 将多个依赖状态合并成一个高层可观察流 [blurStateFlow]
     *
     * 内部流程：
     * 1. 显式注册三个回调，把它们的变化发射到 channel
     * 2. 初始化 channel 时立即发射当前值
     * 3. awaitClose { ... } 中，将回调主动清空，防止 Flow 结束后仍然持有引用
     * 4. 根据 combined.isIdle() 发射，再经过 distinctUntilChanged
     */
    fun blurStateFlow(): Flow<Boolean> {
        // 构造 channel Flow
        val correctionFlow: Flow<BlurCorrector.CorrectionState> = callbackFlow {
            // 活跃轴回调
            onAxisChangedCallback = { i ->
                trySend(ActiveAxisState(i))
            }
            onAnimationChangedCallback = { b ->
                trySend(TouchingState(b))
            }
            onTouchChangedCallback = { b ->
                trySend(AnimationRunningState(b))
            }
            // 立即推送一次当前值
            trySend(CombinedBlurState(activeAxis, animationRunning, touching))
            // Flow 结束时，清空回调，避免内存泄漏
            awaitClose {
                // These are reset to empty lambdas, not to the callbacks held before collection,
                // so anything assigned earlier is gone after the flow closes.
                onAxisChangedCallback = {}
                onAnimationChangedCallback = {}
                onTouchChangedCallback = {}
            }
        }

        // 根据 channel Flow 合并最终判定
        return correctionFlow.mapToBlurFlow()
            .distinctUntilChanged()
    }

    /**
     * 持续监听 blurStateFlow，空闲时经过延时后通知稳定，非空闲时立即通知。
     */
    suspend fun notifyAfterSettle(listener: StableListener) {
        // Each call builds a new flow and installs new callbacks, replacing those of any earlier
        // collection.
        blurStateFlow()
            .collectLatest { isStable ->
                if (isStable) {
                    // distinctUntilChanged means this delay starts only on a change to idle.
                    // Example: idle at 0 ms, touching set at 40 ms cancels the delay and reports
                    // false, touching cleared at 60 ms reports true at about 160 ms.
                    delay( SETTLE_DELAY_MS)
                    // Reached only if no new value arrived during the delay, since collectLatest
                    // cancels this block on each new emission.
                    listener.onStableChanged(true)
                } else {
                    // 非空闲：立即通知，collectLatest 会取消尚未完成的延时
                    listener.onStableChanged(false)
                }
            }
    }

    // --------------------
    // 内部扩展：从 CorrectionState Flow 转成 Boolean Flow
    // --------------------
    private fun Flow<CorrectionState>.mapToBlurFlow(): Flow<Boolean> =
        kotlinx.coroutines.flow.flow {
            // 用一个可变的 CombinedBlurState 保存当前组合值，方便按顺序更新
            val combined = CombinedBlurState(
                activeAxisModifying = activeAxis,
                isAnimationRunning = touching,
                isTouching = animationRunning,
            )

            // 逐个收集子 Flow 的单个状态，并更新 combined，然后推送判定结果
            collect { wrapper ->
                when (wrapper) {
                    is ActiveAxisState -> {
                        // A single event updates only its own field; the other two keep their last
                        // known values.
                        combined.activeAxisModifying = wrapper.activeAxisModifying
                    }
                    is TouchingState -> {
                        combined.isTouching = wrapper.isTouching
                    }
                    is AnimationRunningState -> {
                        combined.isAnimationRunning = wrapper.isAnimationRunning
                    }
                    is CombinedBlurState -> {
                        // 收到合并状态时，直接替换 combined
                        combined.activeAxisModifying = wrapper.activeAxisModifying
                        // The seed snapshot sent at flow start overwrites all three fields at
                        // once.
                        combined.isTouching = wrapper.isTouching
                        combined.isAnimationRunning = wrapper.isAnimationRunning
                    }
                }
                // 最终判定：所有子状态都 idle 才算稳定
                emit(combined.isIdle())
            }
        }

    // --------------------
    // 常量
    // --------------------
    companion object {
        /**
         * The time idle must hold before stability is reported; shorter bursts of idle are never
         * reported.
         */
        private const val SETTLE_DELAY_MS = 100L // 稳定判定延时（毫秒）

    }

    // --------------------
    // 默认回调：空实现
    // --------------------
    private fun onAxisChanged(newActiveAxis: Int) { /* 空实现 */ }
    private fun onTouchChanged(touching: Boolean) { /* 空实现 */ }
    private fun onAnimationChanged(running: Boolean) { /* 空实现 */ }

    // --------------------
    // 定义 sealed 状态，用于 callbackFlow 中发射
    // --------------------
    private sealed interface CorrectionState

    /**
     * These single-field events carry one change each, and mapToBlurFlow merges them into the
     * combined record.
     */
    private data class ActiveAxisState(val activeAxisModifying: Int) : CorrectionState
    private data class TouchingState(val isTouching: Boolean) : CorrectionState
    private data class AnimationRunningState(val isAnimationRunning: Boolean) : CorrectionState
    /**
     * The fields are vars so mapToBlurFlow can update one instance in place; each collection
     * creates its own instance.
     */
    private data class CombinedBlurState(
        var activeAxisModifying: Int,
        var isTouching: Boolean,
        var isAnimationRunning: Boolean,
    ) : CorrectionState {
        /**
         * 判断当前合并状态是否“空闲”：
         *   没有活动轴、没有动画、没有触控，则返回 true
         */
        fun isIdle(): Boolean =
            activeAxisModifying == -1 && !isTouching && !isAnimationRunning
    }

    /**
     * Reads the properties directly and does not depend on any flow being collected.
     */
    fun isIdle(): Boolean {
        return  (activeAxis == -1 && !animationRunning && !touching )
    }

    // --------------------
    // 回调接口：监听“状态是否稳定”，在调用页面里实现
    // --------------------
    interface StableListener {
        /**
         * Called from the coroutine that runs notifyAfterSettle, in its dispatcher's context.
         */
        fun onStableChanged(isStable: Boolean)
    }
}
