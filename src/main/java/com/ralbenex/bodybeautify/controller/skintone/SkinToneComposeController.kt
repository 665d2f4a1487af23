/*
 * Runs the skin tone editing screen, a Compose UI whose SkinToneController is paired with a
 * SkinToneTouchDrawProxy session on the shared draw proxy view. ControllerContent builds the
 * controller from lazily created parts, registers it through setSession while it is composed, and
 * starts mask preparation. Touch events go to dispatchDrag with the session before the base
 * handling. Confirm takes the session's rendered result, pushes an operation with a disk snapshot
 * onto BeautifyOperateStack, stores the bitmap back into the proxy and shows a loading indicator
 * for the whole job. A completion callback sets exitPending, and onResume then calls closeScreen
 * again.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.view.MotionEvent
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BaseSession
import unnamed.BeautifyOperateStack
import unnamed.BodyTagController
import unnamed.ErrorLogger
import unnamed.FaceLandmarkDetector
import unnamed.GestureListener
import unnamed.HdRenderer
import unnamed.MutexGuardedProcessor
import unnamed.OrgDrawProxyView
import unnamed.SkinToneTouchDrawProxy
import unnamed.SkinToneUI
import unnamed.SkinTonePrepareDialogs
import unnamed.ToastUtils
import unnamed.consumeOtherPointers

class SkinToneComposeController(binding: FragmentBodyBeautifyBinding,
                                drawProxyView: OrgDrawProxyView,
                                tagController: BodyTagController
) : ComposeController(binding, drawProxyView, tagController) {

    /**
     * Holds the current controller for the SkinToneTouchDrawProxy session type. attachSessionModel
     * is passed in as the callback that wires a controller to a draw proxy.
     */
    private val sessionSlot = RegisterStateBinding(SkinToneTouchDrawProxy::class.java, ::attachSessionModel)
    private var session: SkinToneController? = null
    /**
     * Set only by markPendingAndExit and cleared by every setSession call. While it is true, each
     * onResume retries closeScreen.
     */
    private var exitPending = false

    override fun createSession(): BaseSession {
        return SkinToneTouchDrawProxy(proxy, lifecycleOwner.lifecycleScope)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The mask brush paints with one-finger drags; the canvas keeps its pinch.
        getCurrentSession()?.let { dispatchDrag(it, event) }
        // The base class sees every event whether or not a drag was dispatched, so its result is
        // what gets returned.
        return super.onTouchEvent(event)
    }

    override fun getCurrentSession(): SkinToneTouchDrawProxy? {
        return super.getCurrentSession() as? SkinToneTouchDrawProxy
    }

    fun shouldInterceptGesture(gesture: GestureListener, i: Int): Boolean {
        val drawProxy = getCurrentSession() ?: return false
        // With no skin tone session this is always false. Otherwise it needs both edit mode and an
        // active gesture.
        return drawProxy.isInEditMode() && gesture.isActive()
    }

    private fun setSession(controller: SkinToneController?) {
        session = controller
        // The flag is reset on both attach and detach, so a pending exit never carries over to
        // another controller.
        exitPending = false
        sessionSlot.setValue(controller)
    }

    override fun onResume() {
        super.onResume()
        if (exitPending) {
            closeScreen()
        }
    }

    @Composable
    override fun ControllerContent(windowType: Int) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // The controller is keyed on context and survives recomposition. A new one is built only
        // if the context changes.
        val controller = remember(context) { createSession(context, scope) }
        // While this controller is composed it is the registered session. On dispose the
        // completion hook is removed before the options are saved and the slot is cleared.
        DisposableEffect(controller) {
            setSession(controller)
            controller.onCompleted = { markPendingAndExit() }
            onDispose {
                controller.onCompleted = null
                controller.saveSavedOption()
                setSession(null)
            }
        }
        // The result callback is empty. The launcher only lets prepareSkinMask start intent
        // senders.
        val activityLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { }
        // Preparation runs again whenever the controller or the launcher instance changes.
        LaunchedEffect(controller, activityLauncher) {
            controller.prepareSkinMask(activityLauncher)
        }
        val modifier = Modifier.consumeOtherPointers()
        SkinToneUI(
            modifier = modifier,
            controller = controller,
            windowMode = windowType,
        )
        SkinTonePrepareDialogs(controller)
        val processing = controller.isProcessing()
        // The effect is keyed on processing and windowType. Each change restores the views via the
        // old onDispose, then hides them again if needed.
        DisposableEffect(this, processing, windowType) {
            hideHostWhileProcessing(windowType, processing)
        }
    }

    fun createSession(context: Context, scope: CoroutineScope): SkinToneController {
        // These lazies defer the GL helper, the processor and the bitmap lookup until the
        // controller first reads them.
        val lazy = lazy { getOffScreenHelper() }
        val lazy1 = lazy { createSkinToneCache() }
        val lazy2 = lazy { loadSourceBitmap() }
        return SkinToneController(context, scope, lazy, lazy1, lazy2)
    }

    // Reuses the helper shared through the draw proxy view; registers a new one on first use.
    private fun getOffScreenHelper(): OffScreenGLSurfaceHelper {
        val proxyView = proxy
        val name = OffScreenGLSurfaceHelper::class.java.name
        if (proxyView.cacheMap.contains(name)) {
            val existing = proxyView.cacheMap.get(name)
            // If another type occupies the key, it is reported and left in place. A fresh,
            // unstored helper is returned, so every such call makes a new one.
            if (existing !is OffScreenGLSurfaceHelper) {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$name} 重复了！ 需要的的是 " +
                            OffScreenGLSurfaceHelper::class.java.canonicalName + " ,发现的是 " + existing
                    )
                )
                return OffScreenGLSurfaceHelper()
            }
            return existing
        }
        val helper = OffScreenGLSurfaceHelper()
        proxyView.cacheMap.put(1, name, helper)
        return helper
    }

    private fun createSkinToneCache(): MutexGuardedProcessor {
        return MutexGuardedProcessor(FaceLandmarkDetector())
    }

    private fun loadSourceBitmap(): Bitmap? {
        // Returns null when the proxy has no current drawable.
        return proxy.getCurrentDrawable()?.let { it.bitmap }
    }

    private fun markPendingAndExit() {
        exitPending = true
        closeScreen()
    }

    // Hides the host views while processing outside the default window mode; restores them on dispose.
    private fun DisposableEffectScope.hideHostWhileProcessing(
        windowType: Int,
        processing: Boolean,
    ): DisposableEffectResult {
        // When getWPA is true, nothing is hidden and the dispose step does nothing.
        if (WindowMode.Companion.getWPA(windowType)) {
            return onDispose { }
        }
        if (!processing) {
            return onDispose { }
        }
        // Views are hidden only while processing. Restoring them happens in onDispose, which runs
        // when any key changes or the composable leaves.
        val proxyView = getOrCreateViewModel().proxyView()
        val imageView = rootBinding.displayContainer
        proxyView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        return onDispose {
            proxyView.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE
        }
    }

    override fun getTitle(): String {
        return "肤色"
    }

    fun beforeApply() {
    }

    /**
     * With no draw proxy session or no controller, this falls back to the plain base confirm.
     */
    override fun confirm() {
        val drawProxy = getCurrentSession()
        val controller = session
        if (drawProxy == null || controller == null) {
            super.confirm()
            return
        }
        MessageBus.INSTANCE.showLoad(null, false)
        lifecycleOwner.lifecycleScope
            .launch {
                val resultBitmap = drawProxy.currentResult()
                // For a null result a toast is shown. Non-debug builds still confirm and leave,
                // while debug builds log a failure and stay on the screen.
                if (resultBitmap == null) {
                    ToastUtils.show("generate skin tone image failed!!!")
                    if (!AppFeatures.isDebugBuildCached()) {
                        super.confirm()
                        return@launch
                    }
                    ErrorLogger.fail("generate skin tone image failed!!!")
                    return@launch
                }
                val effect = SkinToneEffect()
                // The operate push and the snapshot write run on IO, in that order. The effect
                // then gets the snapshot and is set on the stack's current entry.
                val snapshot = withContext(Dispatchers.IO) {
                    BeautifyOperateStack.getInstance().pushOperate(proxy)
                    controller.createSnapshot(effect.diskCache)
                }
                effect.saveValue(snapshot)
                BeautifyOperateStack.getInstance().current?.operate = effect
                // The result is stored with a null mask before the base confirm closes the step.
                with(HdRenderer) { proxy.storeBitmapWithMask(resultBitmap, null) }
                super.confirm()
            }.invokeOnCompletion {
                // invokeOnCompletion runs on success, failure or cancellation, so the loader shown
                // above is always hidden.
                onApplyFinished(it)
            }
    }

    private fun onApplyFinished(cause: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    override fun closeScreen() {
        // If the session handles the cancel itself (returns true), the base close is skipped.
        if (session?.finishCancel() == true) return
        super.closeScreen()
    }

    override fun onConfirmClick(view: View) {
        when {
            // Clicks are ignored while loading or when they come too fast. markClick is recorded
            // only after the session declines finishAndApply.
            isLoading() || BaseActivity.isFastClick() -> return
        }
        if (session?.finishAndApply() == true) return
        BaseActivity.markClick()

        val controller = session
        // The base confirm flow is used only once the preview is ready. Otherwise the click just
        // closes the screen.
        if (controller != null && controller.isPreviewReady) {
            super.onConfirmClick(view)
            return
        }
        closeScreen()
    }

    override fun isCompareEnabled(): Boolean {
        return false
    }

    fun supportsUndo(): Boolean {
        return false
    }

    private fun attachSessionModel(controller: SkinToneController, drawProxy: SkinToneTouchDrawProxy) {
        // The controller is passed as both arguments. The returned binding is handed back to the
        // controller through attachView.
        val bindController = drawProxy.attachRenderTask(controller, controller)
        controller.attachView(bindController)
    }
}
