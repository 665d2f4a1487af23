/*
 * Hosts a subclass's Compose UI inside a stub-inflated binding, wrapping it in a Box whose
 * modifiers depend on an integer adaptive UI value. onStart sets the content. Content keeps that
 * value in an IntState, seeded from the controller's own value. A DisposableEffect registers a
 * post-layout listener on the owner found from the hosting View, so index callbacks update the
 * state and recompose. Value 1 forces full size and touch interception; otherwise subclass
 * overrides decide both. onDestroyView clears the content and disposes the composition.
 */
package com.ralbenex.photoeraser.controller.compose

import android.view.View
import androidx.annotation.CallSuper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserComposeBinding
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import kotlin.ReplaceWith
import unnamed.BaseBindingFragment
import unnamed.IndexListener
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.ViewTreeUtils

/**
 * Compose UI 控制器基类
 *
 * 子类应该实现 [ControllerContent] 以提供其特定的 Compose UI 内容。
 */
abstract class ComposeController(
    eraserController: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawProxyView: OrgDrawProxyView,
) : BaseBindingFragment<CtlPhotoEraserComposeBinding>(eraserController, binding, drawProxyView) {

    /**
     * Both ids are final, so every subclass inflates the same stub into the same root.
     */
    final override fun getRootId(): Int = R.id.ctl_compose
    final override fun getStubId(): Int = R.id.ctl_compose_stub

    /**
     * 空指针输入处理器，用于拦截触摸事件以防止其向下穿透
     */
    private object EmptyPointerInputHandler : PointerInputEventHandler {
        /**
         * Installs a pointer handler that reads no events, so the Box consumes touches without
         * reacting to them.
         */
        override suspend fun PointerInputScope.invoke() {}
    }

    /**
     * 返回 true 时（自适应 ui 值为 1 时除外）不安装空指针输入处理器，允许触摸事件向下穿透。
     * 默认返回 false，即拦截手势事件。
     */
    @Stable
    open fun isPointerInputEnabled(): Boolean = false

    /**
     * Holds the same constant that resolveBackgroundColor returns.
     */
    private val backgroundColor = Color(0xFAFFFFFF)

    fun getBackgroundColor() = backgroundColor

    /**
     * 是否应该应用默认背景，默认不应用。
     */
    @Stable
    open fun shouldApplyBackground(adaptiveUiValues: Int): Boolean = false

    /**
     * 解析应在当前控制器上使用的背景颜色。
     */
    @Stable
    fun resolveBackgroundColor(adaptiveUiValues: Int): Color {
        // Returns this constant for every adaptiveUiValues; the parameter is not read.
        return Color(0xFAFFFFFF)
    }

    /**
     * 应用修饰符，包括指针输入、尺寸和背景
     */
    @Stable
    private fun applyModifiers(modifier: Modifier, adaptiveUiValues: Int): Modifier {
        // Order matters: pointer input is attached first, then sizing, then background, so with
        // value 1 the background paints the full-size area.
        return modifier
            .applyPointerInput(adaptiveUiValues)
            .fillMaxSizeIfNeeded(adaptiveUiValues)
            .applyBackground(adaptiveUiValues)
    }

    @Stable
    private fun Modifier.fillMaxSizeIfNeeded(adaptiveUiValues: Int): Modifier {
        // 自适应 ui 值为 1 时占满父容器
        return if (adaptiveUiValues == 1) {
            // For example, value 1 gives fillMaxSize; values 0, 2 or -1 leave the Box wrapping its
            // content.
            fillMaxSize()
        } else {
            this
        }
    }

    @Stable
    private fun Modifier.applyBackground(adaptiveUiValues: Int): Modifier {
        return if (shouldApplyBackground(adaptiveUiValues)) {
            background(resolveBackgroundColor(adaptiveUiValues))
        } else {
            this
        }
    }

    @Stable
    private fun Modifier.applyPointerInput(adaptiveUiValues: Int): Modifier {
        // 自适应 ui 值为 1 时始终拦截触摸事件
        return if (isPointerInputEnabled() && adaptiveUiValues != 1) {
            this
        } else {
            // Reached when isPointerInputEnabled() is false, or when it is true but the value is
            // 1; only an enabled flag with a value other than 1 lets touches pass through.
            pointerInput(Unit, EmptyPointerInputHandler)
        }
    }

    /**
     * 子类应该实现此方法以提供其特定的 Compose 内容
     *
     * @param adaptiveUiValues 当前生效的自适应 ui 值
     */
    @Composable
    open fun ControllerContent(adaptiveUiValues: Int) {
        // Default bridge so subclasses that only override the parameterless form still render.
        @Suppress("DEPRECATION")
        ControllerContent()
    }

    /**
     * Use [ControllerContent] with AdaptiveUiValues parameter
     */
    @Composable
    @Deprecated(
        message = "Use ControllerContent with AdaptiveUiValues parameter",
        replaceWith = ReplaceWith("ControllerContent(adaptiveUiValues)")
    )
    /**
     * Empty by default, so a subclass overriding neither form shows an empty Box.
     */
    open fun ControllerContent() {
    }

    /**
     * Compose 内容的根可组合函数
     */
    @Composable
    private fun Content() {
        // Reading intValue below subscribes this composable, so each listener write recomposes the
        // Box and its content.
        val adaptiveUiValuesState = rememberAdaptiveUiValuesState()

        // Runs after every successful recomposition and only logs the current value.
        SideEffect {
            syncAdaptiveUiValues(adaptiveUiValuesState)
        }


        Box(
            modifier = applyModifiers(Modifier, adaptiveUiValuesState.intValue),
            contentAlignment = Alignment.TopStart,
        ) {
            ControllerContent(adaptiveUiValuesState.intValue)
        }
    }

    /**
     * 记住并监听自适应 ui 值变化
     *
     * @param initialValue 自适应 ui 的初始值。
     * @return 一个可以监听的 [IntState]
     */
    @Composable
    private fun rememberAdaptiveUiValuesState(
        initialValue: Int = getEffectiveAdaptiveUiValues()
    ): IntState {
        // remember keeps the first initialValue; later changes reach the state only through the
        // listener.
        val state = remember { mutableIntStateOf(initialValue) }
        val view = LocalView.current
        // Keyed on this controller, so the listener is removed and re-registered only if the
        // controller instance changes, and removed when Content leaves composition.
        DisposableEffect(this@ComposeController) {
            view.registerAdaptiveUiValuesListener(state, this@ComposeController, this)
        }
        return state
    }

    /**
     * Bridges index callbacks from the view tree into Compose state.
     */
    class AdaptiveUiValuesListener(
        private val state: MutableIntState,
        private val controller: ComposeController
    ) : IndexListener {
        override fun onIndexSelected(index: Int) {
            logWithConfig {
                LogUtils2.d2(
                    "ComposeController",
                    "onAdaptiveUiValuesChanged: ${state.intValue}----> $index",
                    controller
                )
            }
            // The index is used only when the controller's own value is -1; any set value wins,
            // for example own value 2 with index 3 stays 2.
            state.intValue = controller.getEffectiveAdaptiveUiValues(index)
        }
    }

    @CallSuper
    override fun onStart() {
        // Does nothing when viewBinding or composeView is null.
        viewBinding?.composeView?.setContent {
            Content()
        }
    }


    /**
     * 返回控制器自身的自适应 ui 值；该值为 -1（未设置）时返回 [selected]。
     */
    private fun getEffectiveAdaptiveUiValues(selected: Int = 0): Int {
        val current = adaptiveUiValues
        // Example: own value -1 with selected 3 gives 3; own value 1 gives 1.
        return if (current == -1) selected else current
    }


    override fun onPause() {
    }

    /**
     * Final and empty, so subclasses cannot add detach handling here.
     */
    final override fun onDetach() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // 视图销毁时清空内容并释放组合
        viewBinding?.composeView?.setContent {}
        // Content is cleared first, then the composition is disposed, which also runs the
        // DisposableEffect cleanup and removes the listener.
        viewBinding?.composeView?.disposeComposition()
    }

    companion object {
        /**
         * 记录当前的自适应 ui 值
         *
         * @param adaptiveUiValuesState 自适应 ui 值状态
         */
        private fun syncAdaptiveUiValues(adaptiveUiValuesState: IntState) {
            logWithConfig {
                LogUtils2.d2("ComposeController", "Content: adaptiveUiValuesState=${adaptiveUiValuesState.intValue}")
            }
        }

        /**
         * 日志配置启用时，临时写入当前的 methodCount/methodOffset 后执行 [log]，
         * 结束后若这两个值未被其他调用改动，则恢复原值。
         */
        private inline fun logWithConfig(log: () -> Unit) {
            // Values are read before the enabled check and written back unchanged around the log
            // call.
            val methodCount = LogUtils2.config.methodCount
            val methodOffset = LogUtils2.config.methodOffset
            // When logging is disabled, log() never runs and the config is left untouched.
            if (!LogUtils2.config.isEnabled) {
                return
            }
            val savedCount: Int
            val savedOffset: Int
            // Snapshots under the config lock before overwriting, so the finally block has values
            // to restore.
            synchronized(LogUtils2.config) {
                savedCount = LogUtils2.config.methodCount
                savedOffset = LogUtils2.config.methodOffset
            }
            LogUtils2.config.methodCount = methodCount
            LogUtils2.config.methodOffset = methodOffset
            try {
                log()
            } finally {
                synchronized(LogUtils2.config) {
                    // Restores only if nothing else changed the two fields during log(), so a
                    // concurrent change is not overwritten.
                    if (LogUtils2.config.methodCount == methodCount && LogUtils2.config.methodOffset == methodOffset) {
                        LogUtils2.config.methodCount = savedCount
                        LogUtils2.config.methodOffset = savedOffset
                    }
                }
            }
        }

        /**
         * 注册监听器
         *
         * @param adaptiveUiValuesState 用于接收自适应 ui 值改变时进行修改的状态变量
         * @param controller 控制器的上下文
         * @param owner 用于创建 dispose 回调的作用域
         */
        private fun View.registerAdaptiveUiValuesListener(
            adaptiveUiValuesState: MutableIntState,
            controller: ComposeController,
            owner: DisposableEffectScope,
        ): DisposableEffectResult {
            // The lookup starts from the View that hosts this composition.
            val root = ViewTreeUtils.findOwner(this)
            if (root == null) {
                // 找不到 owner 时不注册监听，仅在 dispose 时记录日志
                return owner.onDispose {
                    logWithConfig {
                        LogUtils2.d2("ComposeController", "rememberAdaptiveUiValuesState: owner is null")
                    }
                }
            }

            val listener = AdaptiveUiValuesListener(adaptiveUiValuesState, controller)
            // The listener holds the MutableIntState and the controller until the effect is
            // disposed.
            root.addPostLayoutListener(listener)

            // Dispose removes the same listener instance that was added, so registrations do not
            // pile up across effect restarts.
            return object : DisposableEffectResult {
                override fun dispose() {
                    root.removePostLayoutListener(listener)
                }

            }
        }
    }
}
