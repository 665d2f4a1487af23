/*
 * Runs a text-removal tool inside the photo eraser. It creates an OcrOverlayView session, runs
 * recognition on it, lets the user pick detected shapes and, on submit, crops those areas out of
 * the current image. proxyStates pairs the overlay (first argument) with the Compose toggle state
 * (second argument), and its result is a ProxyUiState that applyState copies onto the switch.
 * Every balloon tip comes from one lazily attached tip controller. Most state changes dismiss that
 * controller, and onDraw paints it. The delete-completed label calls back into this class through
 * DrawListener, so its icon is painted before the label.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch

class DeleteTextController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    hostView: OrgDrawProxyView
) :
    ComposeController(host, binding, hostView), TextDrawable.DrawListener {
    /**
     * Lazily attached, so the first access to any tip below attaches the balloon controller to
     * this class.
     */
    private val controller by lazy {
        TooltipsKt.attachBalloon(this)
    }

    /**
     * Shown from onProgressChanged when recognition reports a positive progress, centred near the
     * top by placeSuccessTip.
     */
    val successTip: Tip<TextDrawable>? by lazy {
        controller.newTip<TextDrawable>()
            .key("detectionTextSuccess")
            .limit(2)
            .setShowLimit(1)
            .duration(5000)
            .content {
                createSuccessLabel()
            }
            .layout(::placeSuccessTip)
            .build()
    }

    /**
     * Shown when recognition reports zero or negative progress. Unlike successTip, it sets no key,
     * limits or duration.
     */
    val failTip: Tip<TextDrawable>? by lazy {
        controller.newTip<TextDrawable>()
            .content {
                createFailLabel()
            }
            .layout(::placeFailTip)
            .build()
    }

    /**
     * Registered with the controller through addTip right after it is built, and shown from
     * onCloseRequest after the overlay closes.
     */
    val deleteTip: Tip<TextDrawable>? by lazy {
        controller.newTip<TextDrawable>()
            .duration(800)
            .content {
                createDeleteCompletedLabel()
            }
            .layout(::placeDeleteTip)
            .build()?.also {
                controller.addTip(it)
            }
    }

    /**
     * Shown through controller.show when the multiple-choice switch turns on, and hidden when it
     * turns off.
     */
    val pendingTip: Tip<TextDrawable>? by lazy {
        controller.newTip<TextDrawable>()
            .key("MultipleChoice")
            .limit(2)
            .duration(5000)
            .setShowLimit(1)
            .content {
                createMultipleChoiceLabel()
            }
            .layout(::placeMultipleChoice)
            .build()?.also {
                controller.addTip(it)
            }
    }

    /**
     * The overlay half is set on host attach and cleared on detach. The toggle half is set once
     * per composition in ControllerContent. newProxyState builds the result.
     */
    val proxyStates: BinaryFunctionCache<OcrOverlayView, ToggleStateHolder2, ProxyUiState> by lazy {
        BinaryFunctionCache { t1, t2 -> newProxyState(t1, t2) }
    }

    data class ProxyUiState(
        val proxy: OcrOverlayView,
        val uiState: ToggleStateHolder2
    )

    /**
     * Applies the state as soon as the pair is built, so the switch matches the overlay from the
     * start.
     */
    private fun newProxyState(
        proxy: OcrOverlayView,
        uiState: ToggleStateHolder2
    ): ProxyUiState {
        return ProxyUiState(
            proxy = proxy,
            uiState = uiState
        ).also(::applyState)
    }

    override fun onStop() {
        super.onStop()
        controller.dismiss()
    }

    /**
     * Clears both halves, so the next result needs the overlay and the toggle state set again.
     */
    override fun onPause() {
        proxyStates.clearAll()
    }

    /**
     * Clears only the overlay half. The toggle state held by the composition stays in the cache.
     */
    override fun onHostDetached(session: BaseSession?) {
        super.onHostDetached(session)
        proxyStates.clearFirst()
    }

    override fun onAfterDraw(
        message: TextDrawable,
        canvas: Canvas,
        paint: Paint
    ) {
    }

    /**
     * The icon's bounds start at 0, so dx moves its centre onto the label's centre. dy puts its
     * top 12/46 of its own width below the label's top. With a 46dp icon that is 12dp (at density
     * 3: 138px wide, dy = top + 36). The label's 66dp top padding leaves room for the 58dp this
     * takes.
     */
    override fun onBeforeDraw(
        message: TextDrawable,
        canvas: Canvas,
        paint: Paint
    ) {
        val deleteIcon = this.deleteIcon ?: return
        val dx = (message.bounds.centerX() - deleteIcon.bounds.centerX()).toFloat()
        val dy = message.bounds.top + deleteIcon.bounds.width() * 12f / 46f
        // Restoring in finally keeps the translation from leaking into the label drawing even if
        // the icon draw throws.
        val checkpoint = canvas.save()
        canvas.translate(dx, dy)
        try {
            deleteIcon.draw(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    /**
     * A 46dp square anchored at the origin. If the resource lookup returns null, onBeforeDraw
     * draws nothing.
     */
    private val deleteIcon: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_text_delete_complted)?.apply {
            val size = DensityUtils2.dp2px(context, 46f)
            setBounds(0, 0, size, size)
        }
    }

    /**
     * A progress of zero or less counts as failure: the fail tip is shown and the switch is reset.
     * Otherwise select mode is turned off, the switch is cleared and the success tip is shown.
     */
    private fun onProgressChanged(proxy: OcrOverlayView, progress: Int) {
        val proxyUiState = proxyStates.result?.uiState
        if (progress <= 0) {
            failTip?.show()
            proxyUiState?.reset()
        } else {
            proxy.setSelectModeOn(false)
            proxyUiState?.setState(false, false)
            successTip?.show()
        }
    }

    /**
     * Dismisses any visible tip before recognition starts. A null overlay only dismisses.
     */
    fun bindProxy(proxy: OcrOverlayView?) {
        controller.dismiss()
        proxy?.runOcr {
            onProgressChanged(proxy, it)
        }
    }

    /**
     * Fed by the overlay's busy LiveData and ignored until a pair exists. When the value drops to
     * false, select mode is turned off only if no redraw is pending. The dirty flag is always
     * cleared.
     */
    private fun onSelectionChanged(proxy: OcrOverlayView, hasSelection: Boolean) {
        val proxyUiState = proxyStates.result ?: return
        proxyUiState.uiState.isInactive.value = hasSelection
        if (!hasSelection) {
            if (!proxy.isPendingRedraw()) {
                proxy.setSelectModeOn(false)
            }
            proxy.setDirty(false)
        }
    }

    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)
        // Sessions that are not an OcrOverlayView are ignored, so recognition runs only for this
        // tool's overlay.
        val proxy = session as? OcrOverlayView ?: return
        proxyStates.setFirst(proxy)
        bindProxy(proxy)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        applyState(proxyStates.result)
    }

    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        applyState(proxyStates.result)
    }

    fun getOverlay(): OcrOverlayView? {
        return getCurrentSession() as? OcrOverlayView
    }

    /** The head's undo: the overlay steps back through its history. */
    override fun onSecondaryAction() {
        val overlay = getOverlay() ?: return
        // Runs in the lifecycle owner's scope, so the step is cancelled together with the owner.
        lifecycleOwner.lifecycleScope.launch { overlay.importSession() }
    }

    /** The head's redo: the overlay steps forward again. */
    override fun onContentReady() {
        val overlay = getOverlay() ?: return
        lifecycleOwner.lifecycleScope.launch { overlay.flushSession() }
    }

    /**
     * Always dismisses tips first, even when there is no pair yet.
     */
    fun applyState(proxyUiState: ProxyUiState?) {
        controller.dismiss()
        proxyUiState ?: return
        val shapes = proxyUiState.proxy
        val state = proxyUiState.uiState
        // With no shapes the switch is reset, so no stale select mode is left showing.
        if (shapes.getShapeCount() <= 0) {
            state.reset()
            return
        }
        val isSelectModeOn = shapes.isSelectModeOn()
        state.setState(
            enable = isSelectModeOn,
            previous = shapes.hasSelection()
        )
    }

    override fun submit() {
        val shape = getOverlay()
        val drawable = getDrawProxyView().getCurrentDrawable()
        if (shape != null && drawable != null) {

            // While shapes are selected, and the preference call returns true, a toast is shown
            // and submit stops here without saving.
            if (shape.hasSelection() && TipPreferences.consumeMultipleChoiceTip()) {
                MessageBus.INSTANCE.postToastRes(
                    R.string.erase_effect_smear_tip,
                    2000,
                    PhotoEraserActivity::class.java
                )
                return
            }

            // With no pending edits the base submit runs at once, with no loading indicator and no
            // crop.
            if (!shape.hasPendingEdits()) {
                return super.submit()
            }
            // The loading indicator is hidden in invokeOnCompletion, so it goes away whether the
            // coroutine finishes, throws or is cancelled.
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope.launch {
                ImageCacheManager.getInstance().loadAndSaveHdAsync(
                    getDrawProxyView(),
                ) { bean ->
                    val bitmap = drawable.copy()
                    // Any failed crop or cache-key lookup returns null from the lambda, and the
                    // drawable is left unchanged.
                    val cropLayer = shape.cropLayer(bitmap) ?: return@loadAndSaveHdAsync null
                    val drawKey = CacheBitmapResolver.getCacheKey(cropLayer) ?: return@loadAndSaveHdAsync null

                    // Without an HD source only the preview layer is cropped
                    val needsHdLoad = ImageCacheManager.isLargerThanImage(getDrawProxyView())
                    if (!needsHdLoad) {
                        getDrawProxyView().setDrawable(cropLayer)
                        return@loadAndSaveHdAsync DrawRenderStack.CacheBean(drawKey)
                    }

                    // The HD path crops the HD bitmap with the same shapes and stores that layer
                    // as a preview under hdKey. The view still gets the preview-size cropLayer,
                    // and the bean carries both keys.
                    val hdBitmap = bean.loadHdImage() ?: return@loadAndSaveHdAsync null
                    val hdLayer = shape.cropLayer(hdBitmap) ?: return@loadAndSaveHdAsync null
                    val hdKey = CacheBitmapResolver.getCacheKey(hdLayer) ?: return@loadAndSaveHdAsync null
                    ImageCacheManager.getInstance().putPreview(hdKey, hdLayer)
                    getDrawProxyView().setDrawable(cropLayer)

                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(hdKey, drawKey)

                }
                // Runs only after the save call returns inside the coroutine, that is, after the
                // cropped drawable has been set.
                super.submit()
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
            }
        } else {
            super.submit()
        }
    }

    fun createMultipleChoiceLabel(): TextDrawable {
        return TooltipsKt.createDarkLabel(this, R.string.text_detection_multiple_choice)
    }

    private fun placeMultipleChoice(tip: TextDrawable, width: Int, height: Int) {
        // The label's centre sits 8dp plus half its height from the top, so its top edge is 8dp
        // down. At density 3 with a 60px label: 24 + 30 = 54.
        val radius = DensityUtils2.dp2px(context, 8f) + tip.intrinsicHeight / 2
        tip.centerAt(width / 2, radius)
    }

    fun createSuccessLabel(): TextDrawable {
        return TooltipsKt.createDarkLabel(this, R.string.text_detection_success)
    }

    private fun placeSuccessTip(tip: TextDrawable, width: Int, height: Int) {
        val radius = DensityUtils2.dp2px(context, 8f) + tip.intrinsicHeight / 2
        tip.centerAt(width / 2, radius)
    }

    private fun placeFailTip(tip: TextDrawable, width: Int, height: Int) {
        val radius = DensityUtils2.dp2px(context, 8f) + tip.intrinsicHeight / 2
        tip.centerAt(width / 2, radius)
    }

    fun createFailLabel(): TextDrawable {
        return TooltipsKt.createDarkLabel(this, R.string.text_detection_fail)
    }

    fun createDeleteCompletedLabel(): TextDrawable {
        // 35dp on each side and 66dp on top give the delete icon drawn in onBeforeDraw its space.
        // setDrawListener(this) routes the draw hooks here.
        val horizontal = DensityUtils2.dp2px(context, 35f)
        return TooltipsKt.createLightLabel(this, R.string.text_detection_delete_compled)
            .setPadding(horizontal, DensityUtils2.dp2px(context, 66f), horizontal, DensityUtils2.dp2px(context, 12f))
            .setDrawListener(this)
    }

    private fun placeDeleteTip(tip: TextDrawable, width: Int, height: Int) {
        // Unlike the other tips, this one is centred on both axes.
        tip.centerAt(width / 2, height / 2)
    }

    private fun onEraseClick() {
        // Rapid repeat taps are dropped before recognition runs again.
        if (BaseActivity.isFastClick()) {
            return
        }
        bindProxy(getOverlay())
    }

    private fun onCancelRequest() {
        if (BaseActivity.isFastClick()) {
            return
        }
        getOverlay()?.removeSelectedShapes()
    }

    private fun onSwitchChanged(enabled: ToggleStateHolder2, selectMode: Boolean) {
        val shape = getOverlay() ?: return
        // Turning multiple choice on releases the current shapes before select mode is enabled.
        // The switch's enabled value follows the requested mode.
        if (selectMode) {
            shape.releaseShapes()
        }
        shape.setSelectModeOn(selectMode)
        enabled.enabled.value = selectMode
        if (selectMode) {
            pendingTip?.let { controller.show(it) }
        } else {
            pendingTip?.hide()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Tips are painted after the base drawing, so they appear above it.
        controller.draw(canvas)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        controller.dismiss()
    }

    @Composable
    override fun ControllerContent(paddingStart: Int) {
        WithNoRippleIndication {
            // The toggle state lives as long as this composition and is stored as the second half
            // of proxyStates when it is created.
            val enabledState = remember {
                ToggleStateHolder2().also {
                    proxyStates.setSecond(it)
                }
            }
            // Keyed on this controller, so the callbacks keep their identity across
            // recompositions.
            val onSwitchChanged = remember(this) {
                { selectMode: Boolean ->
                    onSwitchChanged(enabledState, selectMode)
                }
            }
            val onEraseClick = remember(this) {
                ::onEraseClick
            }
            val onCancelRequest = remember(this) {
                ::onCancelRequest
            }
            // The go button starts the detection (binds the overlay), delete removes the selected
            // shapes.
            deleteTextUi(
                orientation = paddingStart,
                state = enabledState,
                onMultipleChoiceChange = onSwitchChanged,
                onDelete = onCancelRequest,
                onGo = onEraseClick,
            )
        }
    }

    override fun createSession(): BaseSession {
        // The overlay gets onCloseRequest as its close callback. Its busy LiveData is observed for
        // the lifecycle owner's lifetime and forwarded to onSelectionChanged.
        return OcrOverlayView(context, getDrawProxyView(), lifecycleOwner, ::onCloseRequest).apply {
            busy.observe(
                lifecycleOwner,
                {
                    onSelectionChanged(this, it)
                }
            )
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        getDrawProxyView().updateDrawSize()
    }

    override fun getTitle(): String {
        return "文字删除"
    }

    private fun onCloseRequest() {
        // Refreshes the switch from the overlay before showing the delete-completed tip.
        applyState(proxyStates.result)
        deleteTip?.show()
    }
}
