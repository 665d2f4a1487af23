/*
 * Drives the object-erase tool on a photo page: an EraseCanvasView session does the drawing and
 * rendering, while a ModeSwitcher holds the modes, brush slider and engine that the Compose UI
 * shows. The two are created lazily and independently, and whichever is created second triggers
 * bindControllers, which wires slider listeners, mode callbacks, undo progress and the mask
 * provider between them. Touch events pass through onTouchEvent, which starts and stops the
 * current mode around a gesture tracked by touchActive. submit renders the erase result into the
 * preview and, for large images, into the HD image before handing over to the parent submit, and
 * lifecycle callbacks forward pause, stop and destroy to the ModeSwitcher.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.controller.deleteobject.ui.DeleteObjectUI
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeleteObjectComposeController(
    eraserController: PhotoEraserController,
    // 传入的视图绑定对象
    binding: FragmentPhotoEraserBinding,
    drawProxyView: OrgDrawProxyView
) : ComposeController(eraserController, binding, drawProxyView) {

    // 删除控制器（延迟初始化）
    var deleteController: EraseCanvasView? = null
    // UI控制器（延迟初始化）
    var uiController: ModeSwitcher? = null
    // 是否处于按下状态
    var touchActive = false
    // 功能启用开关
    private val featureEnabledLazy = lazy { isAiEnabled() }

    /**
     * Consulted only by onPrepare in bindControllers; while it reports throttled, prepare requests
     * are dropped.
     */
    private val debounceTimer = ClickThrottle()

    /**
     * Ends the engine and drops both references, so the next obtainDeleteController or
     * getOrCreateUiController call builds fresh instances and binds them again.
     */
    override fun onRelease() {
        uiController?.secondMode?.setPending(false)
        uiController?.engine?.end()
        deleteController = null
        uiController = null
    }

    /**
     * 同步UI状态方法
     */
    fun syncUiState() {
        val canvasController = deleteController ?: return
        val modeController = uiController ?: return

        // The current mode is enabled only while the canvas holds a drawing; nothing happens until
        // both the session and the UI controller exist.
        modeController.setCurrentEnabled(canvasController.hasDrawing())
    }

    /**
     * 处理确认操作
     */
    override fun submit() {
        val deleteCtrl = getCurrentSession()
        val image = getDrawProxyView().getCurrentDrawable()

        if (deleteCtrl != null && image != null) {
            // A drawing in progress combined with a true answer from consumeSmearTip shows the tip
            // and stops here without submitting; with no drawing, or a false answer, submit goes
            // on.
            if (deleteCtrl.hasDrawing() && TipPreferences.consumeSmearTip()) {
                // 显示Toast提示信息
                MessageBus.INSTANCE.postToastRes(
                    R.string.erase_effect_smear_tip,
                    2000,
                    PhotoEraserActivity::class.java
                )
                return
            }

            // With no erase history there is nothing to render, so the parent submit runs at once,
            // without the loading indicator or any caching.
            if (!deleteCtrl.hasHistory()) {
                super.submit()
                return
            }

            MessageBus.INSTANCE.showLoad(null, true)
            // super.submit runs only after loadAndSaveHdAsync returns. The completion handler
            // hides the loading shown above whether the job finished, failed or was cancelled.
            lifecycleOwner.lifecycleScope.launch {
                // Each step in this block that yields null ends it with null instead of a
                // CacheBean; renderResult is given image.copy() rather than the current drawable
                // itself.
                ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                    // 先渲染当前预览图
                    val preview = deleteCtrl.renderResult(image.copy()) ?: return@loadAndSaveHdAsync null
                    val previewKey = CacheBitmapResolver.getCacheKey(preview) ?: return@loadAndSaveHdAsync null
                    // When the image is not larger than the display, only the preview is rendered
                    // and the bean carries previewKey alone; otherwise the HD image loaded through
                    // it is rendered a second time and cached under its own key.
                    if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                        val previewBean = DrawRenderStack.CacheBean(previewKey)
                        // 设置可绘制对象
                        getDrawProxyView().setDrawable(preview)
                        return@loadAndSaveHdAsync previewBean
                    }
                    val followImage = it.loadHdImage() ?: return@loadAndSaveHdAsync null
                    // 对高清图再次渲染
                    val output = deleteCtrl.renderResult(followImage) ?: return@loadAndSaveHdAsync null
                    val cacheKey = CacheBitmapResolver.getCacheKey(output) ?: return@loadAndSaveHdAsync null
                    ImageCacheManager.getInstance().putPreview(cacheKey, output)

                    // The bean lists the HD key first and the preview key second, and the view is
                    // still given the preview, not the HD output.
                    val cacheBean = DrawRenderStack.CacheBean(cacheKey, previewKey)
                    // 设置可绘制对象
                    getDrawProxyView().setDrawable(preview)
                    // 返回缓存对象
                    return@loadAndSaveHdAsync cacheBean
                }
                // 调用父类的确认方法
                super.submit()
            }.invokeOnCompletion { onEraseJobFinished(it) }
            // This prevents super.submit from also running synchronously while the async job is
            // pending.
            return
        }

        // With no erase session or no current drawable, the plain submit runs.
        super.submit()
    }

    /**
     * 处理重置操作
     */
    override fun reset() {
        // 获取当前绘图引擎并停止动画
        val engine = uiController?.engine
        engine?.stopAiAnimation()

        // Both the second and third modes lose their pending flag before the parent reset runs,
        // whereas onHide and onRelease clear only the second mode's.
        uiController?.secondMode?.setPending(false)
        uiController?.thirdMode?.setPending(false)
        // 调用父类的重置方法
        super.reset()
    }

    /**
     * 获取删除控制器
     * @return 删除控制器实例
     */
    override fun getCurrentSession(): EraseCanvasView? {
        // Returns null when the parent session is missing or is not an EraseCanvasView, which
        // submit treats as the plain-submit case.
        return super.getCurrentSession() as? EraseCanvasView
    }

    /**
     * 懒加载获取删除控制器
     * @return 删除控制器实例
     */
    fun obtainDeleteController(): EraseCanvasView {
        // A live instance is returned without calling bindControllers again.
        deleteController?.let { return it }
        val created = EraseCanvasView(
            getPageFragment(),
            getDrawProxyView(),
            lifecycleOwner,
            isFeatureEnabled()
        )
        deleteController = created
        // Binding also needs the UI controller; if it does not exist yet, bindControllers returns
        // at once and getOrCreateUiController binds later.
        bindControllers()
        return created
    }

    fun bindControllers() {
        val canvas = deleteController ?: return
        val modeController = uiController ?: return

        // 设置初始模式和画笔大小
        canvas.setMode(modeController.firstMode.mode)
        // The canvas starts in the first mode's mode, with the brush size currently held by the
        // first mode's slider.
        canvas.setBrushSize(modeController.firstMode.getSizeSpec().getValue())

        // 开始绘图
        modeController.engine.begin()

        val toolbar = modeController.firstMode
        val sliderState = toolbar.getSizeSpec()

        val onReset = { slider: SliderScope -> onStartErase(canvas, slider) }
        val onDragEnd = { slider: SliderScope -> onTouchFinished(canvas, slider) }
        val onChanged = { slider: SliderScope, value: Float, fromUser: Boolean ->
            onBrushSizeChanged(canvas, slider, value, fromUser)
        }
        // Only a visible = true report resumes the current mode; false is ignored.
        val onVisibilityChanged = { visible: Boolean ->
            if (visible) {
                modeController.resumeCurrent()
            }
        }

        // Slider reset hides the brush preview, drag end shows it again, and every value change
        // sets the canvas brush size.
        sliderState.addResetListener(onReset)
        sliderState.addDragEndListener(onDragEnd)
        sliderState.addOnValueChangedListener(onChanged)
        canvas.stateConsumer = Consumer(onVisibilityChanged)

        // Requests arriving while debounceTimer is throttled are dropped without any call to
        // highlightResult.
        modeController.onPrepare = prepare@{ mode, callback, interceptPoint, highlightResult ->
            if (debounceTimer.isThrottled()) {
                return@prepare
            }

            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // This passes resetOffset = true, while the intercept handler passes false.
                // highlightResult(true) is sent once startSmear returns; the lambda given to
                // startSmear reports false.
                modeController.stateHolder.runWithCancellation(resetOffset = true) {
                    canvas.startSmear(this, callback, modeController.stateHolder) {
                        highlightResult.invoke(false)
                    }
                    // After smearing starts, the controller for the requested mode, if it is an
                    // AutoRegionController, is made selectable only while the canvas is smearing.
                    val autoRegion = modeController.getOrCreateMode(mode) as? AutoRegionController
                    autoRegion?.setSelectable(canvas.isSmearing)
                    highlightResult.invoke(true)
                }
            }
        }

        // The lambda answers false at once; the window offset update and applyEffect with the
        // item's badge id run later, in the coroutine launched on the main thread.
        modeController.onInterceptCheck = { mode, callback, interceptPoint, item ->
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { // 主线程处理UI更新
                updateWindowOffset(modeController.stateHolder, getDrawProxyView())
                modeController.stateHolder.runWithCancellation(resetOffset = false) {
                    canvas.applyEffect(this, callback, item.badgeId())
                }
            }

            false
        }

        // Mode 1 sets brush alpha 0.2 and every other mode sets 0.0, so switching from mode 1 to
        // mode 2 drops the alpha from 0.2 to 0.0.
        modeController.onIndexChanged = { oldMode, mode ->
            // 设置当前绘图模式
            canvas.setMode(mode)
            if (mode == 1) {
                setBrushAlpha(0.2f)
            } else {
                setBrushAlpha(0.0f)
            }
        }

        // Holds the delayed fallback switch started after an empty detection; each new mode change
        // cancels it, so an old timer cannot undo a newer choice.
        var switchJob: Job? = null
        modeController.modeChangeHandler = { routeType, force, highlightResult ->
            switchJob?.cancel()
            switchJob = null

            canvas.switchMode(routeType, force) { newMode0 ->
                highlightResult(newMode0)

                // Only a switch to mode 1 or 2 (a detection) is interpreted. A result of 0 means nothing was
                // detected, a negative result means a network failure, and a positive one hands
                // the outline layer to the auto-region mode.
                when (routeType) {
                    1, 2 -> {
                        if (newMode0 == 0) {
                            showToast(R.string.pe_effect_no_object_detected)
                            // Example: mode 1 reports 0, the toast shows, and 3000 ms later the
                            // ModeSwitcher read at that moment switches to mode 0, unless another
                            // mode change cancelled the job first.
                            switchJob = lifecycleOwner.lifecycleScope.launch {
                                delay(3000L)
                                getEraserState(this@DeleteObjectComposeController)?.switchMode(0)
                            }
                        } else if (newMode0 < 0) {
                            showToast(com.ralbenex.commont.R.string.network_fail_retry)
                        } else {
                            // A currentTool that is not an OutlineLayer is passed on to
                            // loadOutlines as null.
                            val currentTool = canvas.currentTool
                            val dLayer = currentTool as? OutlineLayer
                            val autoRegionMode = modeController.getOrCreateMode() as? AutoRegionController
                            autoRegionMode?.loadOutlines(dLayer)
                        }
                    }

                    else -> {}
                }
            }
        }
        // Ending a mode makes the canvas call saveAndRelease.
        modeController.onEnd = { jobId ->
            onCancelErase(canvas, jobId)
        }

        // 设置进度回调（处理撤销/重做状态）
        canvas.setOnProgressCallback { paintCount ->
            onUndoStateChanged(canvas, modeController, paintCount)
        }

        // Unlike modeChangeHandler, a result of 0 here also shows the network-failure toast, since
        // any value at or below 0 takes that branch; positive results load the outline layer into
        // the auto-region mode.
        modeController.onRequestResult = { modeId: Int, highlightResult: Function1<Int, Unit> ->
            canvas.launchFinish {
                highlightResult(it)
                if (it <= 0) {
                    showToast(com.ralbenex.commont.R.string.network_fail_retry)
                } else {
                    val dLayer = canvas.currentTool as? OutlineLayer
                    val autoRegionMode = modeController.getOrCreateMode() as? AutoRegionController
                    autoRegionMode?.loadOutlines(dLayer)
                }
            }
        }

        // The ModeSwitcher itself serves as the canvas' mask provider.
        canvas.maskProvider = modeController
    }

    /**
     * 检查功能是否启用
     * @return 是否启用
     */
    fun isFeatureEnabled(): Boolean = featureEnabledLazy.value

    /**
     * The canvas' touches reach the tool here, before the page's own handling (which hands
     * one-finger gestures to the session): a down the tool takes ([intercept]) starts the current
     * mode and its lift stops it (a cancel too); a move is a drag (one finger) or moves the image
     * (two fingers).
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A down reaches onPointerDown only when intercept accepts it, and the matching up
            // acts only if that down set touchActive; with no session, -1 is passed as the mode.
            MotionEvent.ACTION_DOWN ->
                if (intercept(event.x, event.y, getCurrentSession()?.getMode() ?: -1)) onPointerDown(event)
            MotionEvent.ACTION_MOVE ->
                if (event.pointerCount > 1) onOffsetChanged(event.x, event.y) else onDrag(event, event.x, event.y)
            MotionEvent.ACTION_UP -> if (touchActive) onPointerUp(event)
            MotionEvent.ACTION_CANCEL -> onTouchCancel()
        }
        // The parent handler runs for every event, whichever branch ran here, and its result is
        // returned.
        return super.onTouchEvent(event)
    }

    /** Whether the tool takes a touch at view point (x, y) in canvas mode [modeIndex]. */
    fun intercept(x: Float, y: Float, modeIndex: Int): Boolean {
        val canvas = getCurrentSession()
        if (canvas != null) {
            // Mode -1 rejects every touch; without a session the decision rests on isTouchEnabled
            // alone.
            if (canvas.getMode() == -1) return false
            // In mode 1 with an unscaled canvas, the base check must pass and the point must also
            // miss the image.
            if (canvas.getMode() == 1 && !isCanvasScaled()) {
                // Example: in mode 1 at fitted size, a touch on the image is refused and one
                // beside it is accepted if touch is enabled; once zoomed in, the hit test is
                // skipped.
                return isTouchEnabled() && !HitTester.hitTest(getDrawProxyView(), x, y)
            }
        }
        return isTouchEnabled()
    }

    /** Whether the image is zoomed in beyond its fitted size. */
    private fun isCanvasScaled(): Boolean =
        with(getDrawProxyView().renderer) { displayRect().width() > getImageRect().width() }

    fun onPointerDown(event: MotionEvent) {

        // Starting the mode and setting touchActive come before the logging check, so they happen
        // even when logging is disabled.
        uiController?.startCurrent()
        touchActive = true

        // 临时套用日志配置输出，结束后恢复原配置
        val logger = LogUtils2
        val level = logger.settings().level()
        val offset = logger.settings().offset()
        if (!logger.settings().isEnabled()) {
            return
        }
        // The values to restore are read under the settings lock, while the level and offset
        // applied are the ones read before the enabled check.
        val (savedLevel, savedOffset) = synchronized(logger.settings()) {
            logger.settings().level() to logger.settings().offset()
        }
        logger.settings().setLevel(level)
        logger.settings().setOffset(offset)
        try {
            LogUtils2.e("pointerDown", uiController)
        } finally {
            // The saved values are put back only if the settings still hold the ones applied here,
            // so a change made meanwhile by another caller is kept.
            synchronized(logger.settings()) {
                if (logger.settings().level() == level && logger.settings().offset() == offset) {
                    logger.settings().setLevel(savedLevel)
                    logger.settings().setOffset(savedOffset)
                }
            }
        }
    }

    fun onPointerUp(event: MotionEvent) {

        // Mirrors onPointerDown: the mode stops and touchActive clears before the logging check.
        uiController?.stopCurrent()
        touchActive = false

        // 临时套用日志配置输出，结束后恢复原配置
        val logger = LogUtils2
        val level = logger.settings().level()
        val offset = logger.settings().offset()
        if (!logger.settings().isEnabled()) {
            return
        }
        val (savedLevel, savedOffset) = synchronized(logger.settings()) {
            logger.settings().level() to logger.settings().offset()
        }
        logger.settings().setLevel(level)
        logger.settings().setOffset(offset)
        try {
            LogUtils2.e("pointerUp", uiController)
        } finally {
            synchronized(logger.settings()) {
                if (logger.settings().level() == level && logger.settings().offset() == offset) {
                    logger.settings().setLevel(savedLevel)
                    logger.settings().setOffset(savedOffset)
                }
            }
        }
    }

    fun onTouchCancel() {
        // A cancel after a down that intercept refused does nothing, since touchActive was never
        // set.
        if (touchActive) {
            uiController?.stopCurrent()
            touchActive = false
        }
    }

    /**
     * Two-finger moves refresh the enabled state and stop any AI animation on the engine.
     */
    fun onOffsetChanged(offsetX: Float, offsetY: Float) {
        syncUiState()
        val engine = uiController?.engine
        engine?.stopAiAnimation()
    }

    fun onDrag(
        event: MotionEvent,
        offsetX: Float,
        offsetY: Float
    ) {
        syncUiState()
    }

    override fun onViewDestroyed() {
        // The current mode is destroyed before the parent tears down the view; onStop likewise
        // pauses it before the parent stops.
        uiController?.destroyCurrent()
        super.onViewDestroyed()
    }

    override fun onStop() {
        uiController?.pauseCurrent()
        super.onStop()
    }

    /**
     * Visibility and active changes refresh the current mode's enabled state after the parent has
     * handled them.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        syncUiState()
    }

    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        syncUiState()
    }

    override fun onHide() {
        // The parent hides first, and only the second mode's pending flag is cleared afterwards.
        super.onHide()
        uiController?.secondMode?.setPending(false)
    }

    override fun getTitle(): String {
        return "删除物体"
    }

    override fun createSession(): BaseSession {
        // Reuses the memoized canvas, so repeated session requests get the same instance until
        // onRelease clears it.
        return obtainDeleteController()
    }

    @Composable
    override fun ControllerContent(brushHeight: Int) {
        WithNoRippleIndication {
            // remember keeps the instance across recompositions, so getOrCreateUiController is not
            // called on every recomposition.
            val uController = remember {
                getOrCreateUiController()
            }

            DeleteObjectUI(Modifier.consumeOtherPointers(), uController, brushHeight)
        }
    }

    private fun getOrCreateUiController(): ModeSwitcher {
        uiController?.let { return it }
        // isAiEnabled comes from the lazily cached flag, while isAiEffectTwoEnabled is read from
        // EffectSettings at each creation.
        val created = ModeSwitcher(
            context = getHostContext(),
            isAiEnabled = isFeatureEnabled(),
            isAiEffectTwoEnabled = EffectSettings.isOpenAiEffectTwo
        )
        uiController = created
        bindControllers()
        return created
    }

    /**
     * Uses the same 2000 argument and activity class as the smear tip in submit.
     */
    fun showToast(@StringRes res: Int) {
        MessageBus.INSTANCE.postToastRes(
            res,
            2000,
            PhotoEraserActivity::class.java
        )
    }

    companion object {
        private fun getEraserState(
            controller: DeleteObjectComposeController
        ): ModeSwitcher? {
            // Reads uiController at call time, so after onRelease it is null and a delayed switch
            // does nothing.
            return controller.uiController
        }

        /**
         * Read once through featureEnabledLazy, so this controller does not see a later change to
         * the setting.
         */
        private fun isAiEnabled(): Boolean {
            return EffectSettings.isOpenPicubErase
        }

        private fun onTouchFinished(canvas: EraseCanvasView, slider: SliderScope) {
            canvas.showBrushPreview()
        }

        private fun onBrushSizeChanged(canvas: EraseCanvasView, slider: SliderScope, value: Float, fromUser: Boolean) {
            canvas.setBrushSize(value)
        }

        private fun onStartErase(canvas: EraseCanvasView, slider: SliderScope) {
            canvas.hideBrushPreview()
        }

        private fun onCancelErase(
            canvas: EraseCanvasView,
            jobId: Int
        ) {
            canvas.saveAndRelease()
        }

        /**
         * 进度
         * @param paintSize 当前画笔数
         * @param canvas 涂抹控制器
         * @param modeController UI控制器
         */
        private fun onUndoStateChanged(
            canvas: EraseCanvasView,
            modeController: ModeSwitcher,
            paintSize: Int
        ) {
            // Only a count of 0 acts: the first mode is closed when no history remains, and
            // forceSwitchMode receives 0; any other count is ignored.
            if (paintSize == 0) {
                if (!canvas.hasHistory()) {
                    modeController.firstMode.close()
                }
                LogUtils2.logBoolean(!canvas.hasHistory())
                modeController.forceSwitchMode(paintSize)
            }
        }

        private fun onEraseJobFinished(ex: Throwable?) {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /*******************************监听区域****************************************/
    override fun onPause() {
        super.onPause()
        // The parent pause runs before pauseController.
        pauseController()
    }
}
