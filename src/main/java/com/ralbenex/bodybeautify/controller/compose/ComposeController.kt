package com.ralbenex.bodybeautify.controller.compose

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.annotation.CallSuper
import androidx.collection.MutableObjectList
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.IntState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView

import com.ralbenex.body.R
import com.ralbenex.body.databinding.CtlBbComposeBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.view.ProxyView

import unnamed.ActionRecorder
import unnamed.BaseBeautifyFragment
import unnamed.BaseCanvasView
import unnamed.BaseSession
import unnamed.BodyTagController
import unnamed.BeautifyPresenter
import unnamed.BeautifyViewsImpl
import unnamed.BeautyFaceFunctionConfirm
import unnamed.ErrorReporter
import unnamed.ImageWrapper
import unnamed.IndexListener
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.ViewTreeUtils

/**
 * Compose 架构 Controller 基类。
 * - UI 层基于 Compose（ctl_compose stub）。
 * - Compose 内的状态通过 [RegisterStateBinding] 注册的绑定器传递给 Host。
 * - 内部支持多种布局 layout：
 *   - layout 1：占满屏幕
 */
abstract class ComposeController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    val adaptiveSource: BodyTagController
) : BaseBeautifyFragment<CtlBbComposeBinding, FragmentBodyBeautifyBinding>(binding, host) {

    // 由子实现：为 true 时，非 layout 1 下根容器不拦截手势
    @get:Stable
    open val isFillEnabled: Boolean
        get() = false

    /**
     * getForcedAdaptiveUiValues() returning -1 means no override; any other value wins over the
     * argument. For example, forced 2 with default 1 gives 2, and forced -1 with default 1 gives
     * 1.
     */
    fun getEffectiveAdaptiveUiValues(default: Int = 0): Int {
        val override = getForcedAdaptiveUiValues()
        return if (override == -1) default else override
    }

    override fun getOrCreateViewModel(): BeautifyPresenter {
            val proxyView = getDrawProxyView()
            val key = BeautifyViewsImpl::class.java.name
            val presenter: Any?
            if (proxyView.cacheMap.contains(key)) {
                var cached = proxyView.cacheMap.get(key)
                // A foreign object under this key is reported and left in the cache, and a fresh
                // instance is returned in its place.
                if (cached !is BeautifyViewsImpl) {
                    ErrorReporter.report(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${BeautifyViewsImpl::class.java.canonicalName} ,发现的是 $cached"
                        )
                    )
                    cached = BeautifyViewsImpl(rootBinding)
                }
                presenter = cached
            } else {
                val created = BeautifyViewsImpl(rootBinding)
                proxyView.cacheMap.put(0, key, created)
                presenter = created
            }
            return presenter as BeautifyPresenter
    }

    // 默认背景色
    val backgroundColor: Color = Color(0xFAFFFFFF)

    override fun needAttachView(): Int {
        return 0
    }

    override fun onViewDestroyed() {
    }

    override val defaultConfig: ActionRecorder
        get() = BeautyFaceFunctionConfirm.INSTANCE

    @CallSuper
    override fun onStart() {
        // Content is set on every start; overrides must call super or nothing is shown.
        viewBinding?.composeView?.setContent {
            Content()
        }
    }

    /** Runs on every attach after the content is set: where a controller starts its own work. */
    open fun setupComposeContent() {}

    override fun onAttach(view: ProxyView) {
        // The page's attach binds the head and runs onInit.
        super.onAttach(view)
        onPrepare()
        setupComposeContent()
        onResume()
        onViewAttached(view)
        onVisibilityChanged(true)
        onShowAnimateEnd2()
        // The head of an open controller: submit confirms once the page's unlock check passes,
        // cancel hands the canvas back unchanged (onCancel), the question mark opens the tutorial.
        bindingHolder.submitButton().setOnClickListener { runWhenUnlocked { onConfirmClick(it) } }
        bindingHolder.getTutorialView()?.setOnClickListener { showTutorial() }
        bindingHolder.toggleButton().visibility = if (isCompareEnabled()) View.VISIBLE else View.GONE
    }

    private var loading = false

    /** Whether the controller's loading indicator shows (a job of the controller is running). */
    open fun isLoading(): Boolean = loading

    /** Shows or hides the controller's loading indicator. */
    open fun setLoading(loading: Boolean) {
        this.loading = loading
        if (loading) MessageBus.INSTANCE.showLoad(null, false) else MessageBus.INSTANCE.hideLoad()
    }

    /** Whether the controller head shows the compare button. */
    open fun isCompareEnabled(): Boolean = true

    /** The page's canvas takes the view back from this controller, which detaches it. */
    open fun closeScreen() {
        rootBinding.proxyView.proxy = proxy
        onClosed()
    }

    /** Runs once the controller has handed the canvas back. */
    open fun onClosed() {}

    /** Whether the controller closes by itself once its job is done. */
    open fun isAutoCloseEnabled(): Boolean = false

    /** The picture's bounds between the page's bars; a controller adds its panel's inset. */
    open fun adjustBounds(bounds: RectF) {}

    /** True while the controller's show animation still runs: closing waits for [onShowAnimateEnd2]. */
    open fun isResumedState(): Boolean = false

    /** The controller has been shown (the end of its attach). */
    open fun onShowAnimateEnd2() {}

    /** Whether the model the controller applies is ready. */
    open fun isModelReady(): Boolean = true

    /** Whether the controller's content fills the screen. */
    open fun isFullscreenContent(): Boolean = false

    /** Whether the controller's content draws under the system bars. */
    open fun isEdgeToEdge(): Boolean = false

    /** Enables the head's submit button. */
    open fun setActive(active: Boolean) {
        bindingHolder.submitButton().isEnabled = active
    }

    /** Whether leaving asks first (the controller holds a selection); read by [isExitHintShown]. */
    private var exitHint = false

    fun setExitHint(show: Boolean) {
        exitHint = show
    }

    fun isExitHintShown(): Boolean = exitHint

    /** A sub-menu of the controller's panel was shown or hidden. */
    open fun onSubmenuVisible(visible: Boolean) {}

    /** The controller's actions were enabled or disabled. */
    open fun applyEnabled(enabled: Boolean) {}

    /** The submit button of the controller head was tapped and the unlock check passed. */
    open fun onConfirmClick(view: View) {
        confirm()
    }

    override fun onCancel() {
        closeScreen()
    }

    /** Keeps the controller's edit and leaves; controllers that render their edit first call this once it is stored. */
    open fun confirm() {
        closeScreen()
    }

    /** Runs when the controller leaves the canvas, before it is paused and torn down. */
    open fun onStop() {}

    /** Runs when the controller leaves the canvas, after [onStop]: what it holds is let go. */
    open fun onRelease() {}

    /** The controller's panel was shown (attach) or hidden (detach). */
    open fun onVisibilityChanged(visible: Boolean) {}

    override fun onDetach(view: ProxyView) {
        onVisibilityChanged(false)
        onStop()
        onRelease()
        super.onDetach(view)
    }

    /** Runs on every attach, before [onPrepare]. */
    override fun onInit() {}

    /** Runs on every attach, before [setupComposeContent]. */
    open fun onPrepare() {}

    /** Runs on every attach, once the content is set up. */
    open fun onResume() {}

    /** Runs on every attach, last, with the canvas view the controller now shows in. */
    open fun onViewAttached(view: View) {}

    /** The canvas view was measured: its content size and the visible bounds. */
    open fun onSizeChanged(width: Int, height: Int, rect: Rect) {}

    override fun onMeasure(widthSpec: Int, heightSpec: Int, bounds: Rect) {
        super.onMeasure(widthSpec, heightSpec, bounds)
        onSizeChanged(widthSpec, heightSpec, bounds)
    }

    /** The tutorial mark of the controller head was tapped. */
    open fun showTutorial() {}

    /** Whether the controller draws a live preview of its effect. */
    open fun isPreviewEnabled(): Boolean = false

    /** Whether the controller edits a GPU filter. */
    open fun isFilterEditable(): Boolean = false

    /** Whether the controller holds an edit not yet kept. */
    open fun hasChanges(): Boolean = false

    /** Whether the canvas takes touches while this controller shows. */
    open fun isTouchEnabled(): Boolean = true

    /** While the compare button is held the image is drawn as it is, without the controller's result. */
    open fun shouldDrawDefault(): Boolean = bindingHolder.toggleButton().isPressed

    // The canvas draws and takes touches through the controller's onDraw and onTouchEvent, which
    // default to the page's image view.
    override fun draw(canvas: Canvas) {
        onDraw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        // Unless the compare button is held, the controller draws the page's image with its edit.
        if (!shouldDrawDefault() && drawPreview(canvas, proxy.getDrawMatrix(), proxy.getCurrentDrawable())) return
        super.draw(canvas)
    }

    /**
     * Draws the page's image [edited] through [matrix] with the controller's edit; false leaves the
     * page's own drawing. By default the controller's session draws it: an editor surface
     * ([BaseCanvasView]) through its onDraw, as the tools hand their states the drawing
     * (BaseStateController.drawContent), any other session through drawWithMatrix.
     */
    open fun drawPreview(canvas: Canvas, matrix: Matrix, edited: ImageWrapper?): Boolean {
        val session = getCurrentSession() ?: return false
        if (session is BaseCanvasView) {
            session.onDraw(canvas, matrix, edited)
            return true
        }
        return session.drawWithMatrix(canvas, matrix, edited)
    }

    override fun onTouchEvent3(event: MotionEvent): Boolean = onTouchEvent(event)

    private var sessionDragging = false

    /**
     * Hands a one-finger gesture of the canvas to [session] as a drag, in the tree's drag order
     * (as BaseStateController gets it): the down starts it, moves move it, the lift ends it
     * (onDragTransform, then onDragEnd) and the gesture ends; a second finger (the canvas's pinch)
     * or a cancel drops it. Controllers whose session paints with drags call it from onTouchEvent.
     */
    fun dispatchDrag(session: BaseSession, event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                sessionDragging = true
                session.onGestureStart()
                session.onDragStart(event, event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> if (sessionDragging) session.onDragMove(event, event.x, event.y)
            MotionEvent.ACTION_UP -> if (sessionDragging) {
                sessionDragging = false
                session.onDragTransform(event, event.x, event.y)
                session.onDragEnd(event, event.x, event.y)
                session.onGestureEnd()
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> if (sessionDragging) {
                sessionDragging = false
                session.cancelDrag()
                session.cancel()
                session.onGestureEnd()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent3(event)

    /** Back was pressed while this controller shows: true when it took the press. */
    open fun onBackPressed(): Boolean = false

    final override fun getRootId(): Int {
        return R.id.ctl_compose
    }

    override fun reset() {
        super.reset()
        // Content is cleared before the composition is disposed, so the next onStart builds a
        // fresh composition.
        viewBinding?.composeView?.setContent {}
        viewBinding?.composeView?.disposeComposition()
    }

    final override fun onDetach() {
    }

    @Composable
    open fun ControllerContent(adaptiveUiValues: Int) {
    }

    @Composable
    private fun Content() {
        // Reading intValue here recomposes the root whenever the layout value changes.
        val value = rememberAdaptiveUiValuesState()

        val modifier = applyAdaptiveModifiers(Modifier, value.intValue)

        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            ControllerContent(value.intValue)
        }
    }

    @Stable
    fun applyPointerGate(modifier: Modifier, adaptiveUiValues: Int): Modifier {
        // The empty pointer handler is skipped only when isFillEnabled is true and the layout is
        // not 1. In every other case it is installed on the root.
        if (isFillEnabled && adaptiveUiValues != 1) {
            return modifier
        }

        return modifier.pointerInput(Unit) {
        }
    }

    @Stable
    fun applyAdaptiveModifiers(modifier: Modifier, adaptiveUiValues: Int): Modifier {
        var current = modifier
        // 1 手势拦截
        current = applyPointerGate(current, adaptiveUiValues)
        // 2 fillMaxSize (layout 1)
        current = applyFillSize(current, adaptiveUiValues)
        // 3 背景
        current = applyBackground(current, adaptiveUiValues)
        return current
    }

    @Stable
    fun applyFillSize(modifier: Modifier, adaptiveUiValues: Int): Modifier {
        return if (adaptiveUiValues == 1) {
            modifier.fillMaxSize()
        } else {
            // 不自动填满，由子实现内部决定
            modifier
        }
    }

    @Stable
    open fun shouldApplyBackground(adaptiveUiValues: Int): Boolean = false

    @Stable
    open fun getBackgroundColorFor(adaptiveUiValues: Int): Color =
        Color(0xFAFFFFFF)

    @Stable
    fun applyBackground(modifier: Modifier, adaptiveUiValues: Int): Modifier {
        // shouldApplyBackground is false by default, so no background is drawn unless a subclass
        // enables it.
        return if (shouldApplyBackground(adaptiveUiValues)) {
            modifier.background(getBackgroundColorFor(adaptiveUiValues))
        } else {
            modifier
        }
    }

    final override fun getStubId(): Int {
        return R.id.ctl_compose_stub
    }

    /**
     * 定义一个状态绑定器，用于连接 Compose 状态与 Host 数据。
     *
     * - S: 状态值的类型
     * - P: Host 的具体类型 (BaseSession 子类)
     */
    inner class AdaptiveStateBinding<S, P : BaseSession>(
        private val responsibleClz: Class<P>,
        private val action: (S, P) -> Unit
    ) {
        private var storedValue: S? = null

        val currentValue: S?
            get() = storedValue

        val host: P?
            get() {
                val hostObj = getCurrentSession() ?: return null
                if (responsibleClz.isInstance(hostObj)) {
                    @Suppress("UNCHECKED_CAST")
                    return hostObj as P
                }
                return null
            }

        /**
         * 由基类调用，当宿主发生变化时触发。
         * @param hostObj 新的宿主对象
         */
        fun onHostChanged(hostObj: BaseSession?) {
            // isInstance is false for null and for hosts of another type, so those hosts never
            // trigger the action.
            if (responsibleClz.isInstance(hostObj)) {
                @Suppress("UNCHECKED_CAST")
                val validHost = hostObj as P
                tryInvokeAction(validHost = validHost)
            }
        }

        /**
         * 供 Compose 层调用，更新内部缓存并尝试执行动作。
         * @param newValue 从 Compose 层传入的新状态值
         */
        fun setValue(newValue: S?) {
            // The value is stored before the action is tried, so a host attached later replays it.
            // Storing null clears the replay without calling the action.
            this.storedValue = newValue
            tryInvokeAction(value = newValue)
        }

        /**
         * Default arguments are evaluated at call time. The action runs only when both a non-null
         * value and a host of responsibleClz are present; otherwise nothing happens and nothing is
         * queued.
         */
        fun tryInvokeAction(value: S? = storedValue, validHost: P? = host) {
            if (value != null && validHost != null) {
                action(value, validHost)
            }
        }
    }

    /**
     * 注册一个状态绑定器。
     * @param clazz Host 的具体类
     * @param action 状态变化时的回调
     */
    fun <S, P : BaseSession> RegisterStateBinding(
        clazz: Class<P>,
        action: (S, P) -> Unit
    ): AdaptiveStateBinding<S, P> {
        val binding = AdaptiveStateBinding(clazz, action)
        // Bindings are never removed; registering twice keeps both and both react to host changes.
        mAdaptiveStateBindings.add(binding)
        return binding
    }

    inline fun <S, reified P : BaseSession> RegisterStateBinding(
        noinline action: (S, P) -> Unit
    ): AdaptiveStateBinding<S, P> {
        return RegisterStateBinding(P::class.java, action)
    }

    /** 已注册的状态绑定器。 */
    private val mAdaptiveStateBindings = MutableObjectList<AdaptiveStateBinding<*, *>>()

    override val layoutKey: Int
        get() = adaptiveSource.getLayoutKey()

    @CallSuper
    override fun onHostAttached(session: BaseSession?) {
        // super runs first; each binding then pushes its stored value to the new session if that
        // session matches its class.
        super.onHostAttached(session)
        mAdaptiveStateBindings.forEach {
            it.onHostChanged(session)
        }
    }

    @Composable
    fun <S : Any> InstallState(binding: AdaptiveStateBinding<S, *>, value: S) {
        // Because value is a key, a change disposes the old effect first, which stores null, and
        // then stores the new value. Leaving composition leaves null behind.
        DisposableEffect(this, binding, value) {
            binding.setValue(value)
            onDispose {
                binding.setValue(null)
            }
        }
    }

    @Composable
    fun rememberAdaptiveUiValuesState(initial: Int = getEffectiveAdaptiveUiValues()): IntState {
        // initial is read only on first composition; later changes arrive through the listener.
        val state = remember { mutableIntStateOf(initial) }
        val view = LocalView.current
        // Keyed on this only, so a different LocalView alone does not re-register the listener.
        DisposableEffect(this) {
            val owner = ViewTreeUtils.findOwner(view)
            // Without an owner the state keeps its initial value, and the miss is logged on
            // dispose.
            if (owner == null) {
                onDispose {
                    val logger = LogUtils2
                    val offset = logger.getCallSite().getOffset()
                    val depth = logger.getCallSite().getDepth()
                    if (logger.getCallSite().isEnabled()) {
                        // 临时切换日志调用位置信息，输出后恢复
                        val savedOffset: Int
                        val savedDepth: Int
                        synchronized(logger.getCallSite()) {
                            savedOffset = logger.getCallSite().getOffset()
                            savedDepth = logger.getCallSite().getDepth()
                        }
                        logger.getCallSite().setOffset(offset)
                        logger.getCallSite().setDepth(depth)
                        try {
                            LogUtils2.log("ComposeController", "rememberAdaptiveUiValuesState: owner is null")
                        } finally {
                            synchronized(logger.getCallSite()) {
                                // The saved call-site values are restored only if they still equal
                                // what this block set, so a change made elsewhere during logging
                                // is kept.
                                if (logger.getCallSite().getOffset() == offset &&
                                    logger.getCallSite().getDepth() == depth
                                ) {
                                    logger.getCallSite().setOffset(savedOffset)
                                    logger.getCallSite().setDepth(savedDepth)
                                }
                            }
                        }
                    }
                }
            } else {
                val listener = object : IndexListener {
                    override fun onIndexSelected(values: Int) {
                        val logger = LogUtils2
                        val offset = logger.getCallSite().getOffset()
                        val depth = logger.getCallSite().getDepth()
                        if (logger.getCallSite().isEnabled()) {
                            // 临时切换日志调用位置信息，输出后恢复
                            val savedOffset: Int
                            val savedDepth: Int
                            synchronized(logger.getCallSite()) {
                                savedOffset = logger.getCallSite().getOffset()
                                savedDepth = logger.getCallSite().getDepth()
                            }
                            logger.getCallSite().setOffset(offset)
                            logger.getCallSite().setDepth(depth)
                            try {
                                LogUtils2.log(
                                    "ComposeController",
                                    "onAdaptiveUiValuesChanged: ${state.intValue}----> $values",
                                    this@ComposeController
                                )
                            } finally {
                                synchronized(logger.getCallSite()) {
                                    if (logger.getCallSite().getOffset() == offset &&
                                        logger.getCallSite().getDepth() == depth
                                    ) {
                                        logger.getCallSite().setOffset(savedOffset)
                                        logger.getCallSite().setDepth(savedDepth)
                                    }
                                }
                            }
                        }
                        // A forced value still overrides the layout reported by the owner.
                        state.intValue = getEffectiveAdaptiveUiValues(values)
                    }
                }
                owner.addPostLayoutListener(listener)
                onDispose {
                    owner.removePostLayoutListener(listener)
                }
            }
        }
        return state
    }

}
