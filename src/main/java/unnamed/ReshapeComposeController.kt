/*
 * Drives the body reshape screen: a Compose controller that ties a SelectionViewModel to a
 * ReshapeProxy session, shows the reshape UI and its preparation dialogs, and draws a tooltip
 * balloon over the canvas. ControllerContent installs the view model, and bindModel attaches it to
 * the session; after that, each parameter snapshot calls refreshState to recompute the exit hint
 * and the active flag. Exit requests go through tryExit. It first lets a ready or loading model
 * cancel itself, and it defers the real close while isResumedState() holds, finishing it in
 * onShowAnimateEnd2. Confirming reads the result bitmap in a coroutine, records the operation on
 * BeautifyOperateStack and stores the bitmap before the base confirm runs.
 */
package unnamed

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReshapeComposeController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    config: BodyTagController,
) : ComposeController(binding, host, config) {
    /**
     * bindModel receives each installed SelectionViewModel together with a ReshapeProxy, and
     * getReshapeModel reads currentValue, so every model-dependent method here treats a null model
     * as absent.
     */
    private val viewModelBinding = RegisterStateBinding(ReshapeProxy::class.java, ::bindModel)
    /**
     * The balloon is attached only on first use, and onDraw, onRelease and the tips all reach it
     * through getOverlayDrawer.
     */
    private val overlayDrawerLazy = lazy { TooltipsKt.attachBalloon(this) }
    val noBodyTip: Tip<TextDrawable> by lazy { createTip("noBody", R.string.beautify_body_not_detect) }
    /**
     * Set when tryExit asks for a close while isResumedState() is true; onShowAnimateEnd2 clears
     * it and performs that close.
     */
    private var pendingPop = false

    /**
     * This listener is passed to rememberSelectionViewModel; the first onExit builds noBodyTip
     * lazily and shows it on the balloon.
     */
    val exitListener: EmptyListener by lazy {
        object : EmptyListener {
            override fun onExit() {
                getOverlayDrawer().show(noBodyTip)
            }
        }
    }

    override fun createSession(): BaseSession {
        return ReshapeProxy(getHostContext(), proxy, lifecycleOwner.lifecycleScope)
    }

    override fun setupComposeContent() {
        logLifecycle("onStart()")
        super.setupComposeContent()
    }

    override fun onStop() {
        logLifecycle("onStop()")
    }

    fun getReshapeModel(): SelectionViewModel? {
        return viewModelBinding.currentValue
    }

    override fun confirm() {
        // Without a reshape session there is nothing to render, so only the base confirm runs.
        val unable = getCurrentSession() ?: run {
            super.confirm()
            return
        }
        // The loader shown here is hidden in invokeOnCompletion, which runs whether the coroutine
        // finishes, returns early or is cancelled.
        MessageBus.INSTANCE.showLoad(null, false)
        // super.confirm() runs inside the coroutine, so teardown waits until the result bitmap
        // has been read and stored.
        this.lifecycleOwner.lifecycleScope.launch {
            val apply = unable.getResultBitmap()

            // With no bitmap, a debug build reports the error and leaves before super.confirm, so
            // the screen stays open; other builds fall through to super.confirm with nothing
            // stored.
            if (apply == null) {
                ToastUtils.show("generate reshape image failed!!!")
                if (AppFeatures.isDebugBuildCached()) {
                    ErrorReporter.report("generate reshape image failed!!!")
                    return@launch
                }
            } else {
                val lookup = unable.getDetectionSize()

                withContext(Dispatchers.IO) {
                    // An entry for proxy is pushed even when there are no effects; a
                    // ReshapeOperate is attached to the current entry only when lookup.effects is
                    // non-empty.
                    BeautifyOperateStack.getInstance().pushOperate(proxy)

                    if (lookup.effects.isEmpty()) {
                        return@withContext
                    }

                    val newOp = ReshapeOperate().saveValue(lookup)
                    BeautifyOperateStack.getInstance().current?.operate = newOp
                }

                // The bitmap is stored after the IO block returns, back on the launching
                // coroutine's context.
                with(HdRenderer) { proxy.storeBitmapWithMask(apply, null) }
            }
            super.confirm()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    private fun getOverlayDrawer(): BalloonBuilder {
        return overlayDrawerLazy.value
    }

    override fun getCurrentSession(): ReshapeProxy? {
        return super.getCurrentSession() as? ReshapeProxy
    }

    /**
     * When z is true, the model-state checks are skipped and the call goes straight to closing;
     * requestExit2 uses this path.
     */
    fun tryExit(z: Boolean) {
        if (!z) {
            getReshapeModel()?.let { viewModel ->
                when {
                    // A ready or loading model consumes the exit request itself, via dispose or
                    // finish, so the screen stays open.
                    viewModel.isReadyState() -> {
                        viewModel.dispose()
                        return
                    }

                    viewModel.isLoadingState() -> {
                        viewModel.finish()
                        return
                    }
                }
            }
        }

        // While isResumedState() holds, the close waits for onShowAnimateEnd2 instead of running
        // now.
        if (isResumedState()) {
            pendingPop = true
            return
        }

        // super.closeScreen() is called because the override below routes back into tryExit.
        super.closeScreen()
    }

    override fun onRelease() {
        super.onRelease()
        // Calling getOverlayDrawer here creates the balloon if it was never used, just to dismiss
        // it.
        getOverlayDrawer().dismiss()
    }

    /**
     * onPause recomputes the exit hint from the selection before setActive, and setActive only
     * turns on if the model can apply.
     */
    fun refreshState() {
        onPause()
        setActive(isModelReady())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        getOverlayDrawer().draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The body selector takes the touch it handles (picking a body); the canvas keeps the rest.
        if (getCurrentSession()?.onTouchConsumed(event) == true) return true
        return super.onTouchEvent(event)
    }

    /**
     * Routes every close request through tryExit(false), so a model in the ready or loading state
     * gets to cancel first.
     */
    override fun closeScreen() {
        logLifecycle("pop()")
        tryExit(false)
    }

    fun requestExit2() {
        tryExit(true)
        logLifecycle("requestExit()")
    }

    /**
     * Runs the close that tryExit deferred, at most once per deferral, because the flag is cleared
     * first.
     */
    override fun onShowAnimateEnd2() {
        logLifecycle("onShowAnimateEnd()")
        super.onShowAnimateEnd2()
        if (pendingPop) {
            pendingPop = false
            super.closeScreen()
        }
    }

    /**
     * A missing model counts as not ready.
     */
    override fun isModelReady(): Boolean {
        return getReshapeModel()?.canApply() == true
    }

    override fun getTitle(): String {
        return "塑形"
    }

    override fun getLockedIds(): IntArray {
        return intArrayOf(1)
    }

    override val isFillEnabled: Boolean
        get() = true

    override fun onConfirmClick(view: View) {
        // Ignores taps while loading and repeated fast taps; markClick records this tap for the
        // next fast-click check.
        if (isLoading() || BaseActivity.isFastClick()) return
        BaseActivity.markClick()

        val viewModel = getReshapeModel()
        // Nothing is applicable, so confirming just closes the screen through the normal tryExit
        // path.
        if (viewModel == null || !viewModel.canApply()) {
            closeScreen()
            return
        }

        applyExitState(viewModel.isSelectionActive())
        super.onConfirmClick(view)
    }

    override fun isFullscreenContent(): Boolean {
        return true
    }

    override fun isEdgeToEdge(): Boolean {
        return false
    }

    override fun setActive(z: Boolean) {
        // The caller's flag is ANDed with isModelReady(), so the controller never becomes active
        // without an applicable model.
        super.setActive(z && isModelReady())
    }

    override fun onPause() {
        // The exit hint is updated from the current selection before the base pause logic runs.
        getReshapeModel()?.let { applyExitState(it.isSelectionActive()) }
        super.onPause()
    }

    @Composable
    override fun ControllerContent(i: Int) {
        val viewModel = rememberSelectionViewModel(exitListener)
        InstallState(viewModelBinding, viewModel)
        // The launcher's own callback does nothing; the outcome used here comes from awaitResult
        // below.
        val activityLauncherForIntent = rememberLauncherForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
            ::onActivityResult
        )


        // Keyed on the launcher, so the wait restarts only if a new launcher instance is
        // remembered. A null result ends the screen through requestExit2, which skips the
        // model-state checks.
        LaunchedEffect(activityLauncherForIntent) {
            val intent = viewModel.awaitResult(getHostContext(), activityLauncherForIntent)
            if (intent == null) {
                requestExit2()
                return@LaunchedEffect
            }
            getCurrentSession()?.setTarget(intent)
        }


        Reshape(viewModel = viewModel, width = i)

        val uiState = viewModel.currentState()
        // The callbacks are remembered per viewModel, so the dialogs get stable references across
        // recompositions.
        val cancelDownload = remember(viewModel) { viewModel::dispose }
        val retryDownload = remember(viewModel) { viewModel::retryFailure }
        val exitPreparation = remember(viewModel) { viewModel::finish }

        ReshapePrepareDialogs(
            uiState = uiState,
            onCancelDownload = cancelDownload,
            onRetryDownload = retryDownload,
            onExitPreparation = exitPreparation
        )
    }

    /**
     * The view model fills three roles in attach. The adapter passes each snapshot to the delegate
     * first and then refreshes state, so the active flag follows every parameter change.
     */
    private fun bindModel(viewModel: SelectionViewModel, unable: ReshapeProxy) {
        val delegate = unable.attach(viewModel, viewModel, viewModel)
        val registry = object : PipelineListenerAdapter(delegate) {
            override fun setListener2(snapshot: ReshapeAllParamSnapshot) {
                super.setListener2(snapshot)
                refreshState()
            }

            override fun setRenderer(snapshot: ReshapeParamSnapshot) {
                super.setRenderer(snapshot)
                refreshState()
            }
        }

        viewModel.setListener(registry)
        // A result that already exists at binding time is applied at once rather than waiting for
        // the LaunchedEffect.
        viewModel.getResult()?.let { intent -> unable.setTarget(intent) }
    }

    private fun applyExitState(value: Boolean) {
        setExitHint(value)
    }

    /**
     * Each tip is keyed by s, lasts 3000 ms, and is placed by positionDrawable. The !! throws if
     * the builder returns null.
     */
    private fun createTip(s: String, @StringRes i: Int): Tip<TextDrawable> {
        return getOverlayDrawer().newTip<TextDrawable>()
            .key(s)
            .duration(3000L)
            .layout { drawable, i, i2 -> positionDrawable(drawable, i, i2) }
            .content { buildTipDrawable(i) }
            .build()!!
    }

    /**
     * The drawable is centred horizontally at i / 2 and vertically at 8dp plus half its height.
     * For example, with i = 1080, a 60px drawable and 8dp = 24px, it calls centerAt(540, 54).
     */
    private fun positionDrawable(drawable: TextDrawable, i: Int, i1: Int) {
        val bottomCenterPoint = i / 2
        val midPointW = drawable.getIntrinsicHeight() / 2
        val balloonOffset = DensityUtils.dp2px(getHostContext(), 8.0f) //气泡偏移
        drawable.centerAt(bottomCenterPoint, balloonOffset + midPointW)
    }

    private fun buildTipDrawable(i: Int): TextDrawable {
        return TooltipsKt.createDarkLabel(this, i)
    }

    private fun onActivityResult(result: ActivityResult) {
    }

    // Logs the message with the logger settings seen on entry, then restores the earlier
    // settings unless something else changed them in the meantime.
    private fun logLifecycle(message: String) {
        val settings = Logger3.settings
        val methodCount = settings.methodCount
        val methodOffset = settings.methodOffset
        // With logging disabled, it returns before reading or touching the method count and
        // offset.
        if (!settings.isEnabled) return
        val previousCount: Int
        val previousOffset: Int
        synchronized(settings) {
            previousCount = settings.methodCount
            previousOffset = settings.methodOffset
        }
        settings.methodCount = methodCount
        settings.methodOffset = methodOffset
        try {
            Logger3.debug("ReshapeComposeController", message)
        } finally {
            synchronized(settings) {
                if (settings.methodCount == methodCount && settings.methodOffset == methodOffset) {
                    settings.methodCount = previousCount
                    settings.methodOffset = previousOffset
                }
            }
        }
    }
}
