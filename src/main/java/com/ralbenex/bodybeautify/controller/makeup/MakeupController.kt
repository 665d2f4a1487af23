/*
 * Runs the makeup editing screen of the body-beautify fragment. The Compose content builds one
 * MakeupState per composition, binds it as the current session and runs face detection on it,
 * closing the screen when no face is found. The GL helper, engine and source bitmap go in as lazy
 * values, so each is built only when the state first reads it. Confirm gets the result bitmap,
 * pushes an operation and reads the makeup result on the IO dispatcher, stores the record and
 * bitmap, then calls the parent confirm. faceDetected carries the detection outcome to onResume.
 */
package com.ralbenex.bodybeautify.controller.makeup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BeautifyOperateStack
import unnamed.BodyTagController
import unnamed.BaseSession
import unnamed.ErrorLogger
import unnamed.FaceLandmarkDetector
import unnamed.HdRenderer
import unnamed.MakeupTouchDrawProxy
import unnamed.MutexGuardedProcessor
import unnamed.OrgDrawProxyView
import unnamed.ToastUtils

class MakeupController(binding: FragmentBodyBeautifyBinding, host: OrgDrawProxyView, config: BodyTagController) : ComposeController(binding, host, config) {
    /**
     * bindSession feeds each new state, or null on dispose, into this holder. The lambda sets the
     * state's listener to the task the presenter sets up from that state.
     */
    private val stateHolder = RegisterStateBinding(MakeupTouchDrawProxy::class.java) { state: MakeupState, presenter ->
        state.setListener(presenter.setupTask(state, state))
    }

    fun onLayoutChanged(layoutRect: RectF) {
    }

    override fun getTitle(): String {
        return "美妆"
    }

    /**
     * The MakeupState bound by ControllerContent, or null when no composition holds one.
     */
    private var session: MakeupState? = null
    /**
     * null means detection has not finished for the bound state, false means no face was found,
     * and true means a face was found.
     */
    private var faceDetected: Boolean? = null

    override fun createSession(): BaseSession {
        // getCurrentSession casts the parent's session back to this proxy type.
        return MakeupTouchDrawProxy(getHostContext(), proxy, lifecycleOwner.lifecycleScope)
    }

    /**
     * Builds the state used by the Compose UI, unlike the draw-proxy session above.
     */
    fun createSession(scope: CoroutineScope, context: Context): MakeupState {
        return MakeupState(
            scope = scope,
            context = context,
            glSurfaceHelper = lazy { getGlSurfaceHelper() },
            imageFilter = lazy { createEngine() },
            sourceBitmap = lazy { loadSourceBitmap() },
        )
    }

    override fun getCurrentSession(): MakeupTouchDrawProxy? {
        // Yields null when the parent holds no session or one of another type.
        return super.getCurrentSession() as? MakeupTouchDrawProxy
    }

    private fun bindSession(value: MakeupState?) {
        session = value
        // Resetting here keeps a detection result from an earlier state out of the onResume check.
        faceDetected = null
        stateHolder.setValue(value)
    }

    /**
     * The error is ignored, so normal completion, failure and cancellation all hide the loading
     * indicator that confirm shows.
     */
    private fun handleLaunchError(error: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    private fun createEngine(): MutexGuardedProcessor {
        return MutexGuardedProcessor(FaceLandmarkDetector())
    }

    override fun onPrepare() {
    }

    /**
     * A non-null session and presenter means the edit is saved asynchronously, and super.confirm()
     * runs only after the image and result are stored.
     */
    override fun confirm() {
        val editor = getCurrentSession()
        val state = session
        // The async save needs both the draw proxy and the Compose state; otherwise the parent
        // confirm runs at once.
        if (editor != null && state != null) {
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch {
                val image = editor.getResultBitmap()
                // With no image, a debug build still finishes the confirm. Other builds log the
                // error and keep the screen open.
                if (image == null) {
                    ToastUtils.showToast("generate image failed!!!")
                    if (AppFeatures.isDebugBuildCached()) {
                        super.confirm()
                        return@launch
                    }
                    ErrorLogger.log("generate image failed!!!")
                    return@launch
                }
                val desc = withContext(Dispatchers.IO) {
                    // The operation is pushed before current is read, so the record is attached to
                    // this new entry. If current is null, the record is dropped.
                    BeautifyOperateStack.getInstance().pushOperate(proxy)
                    state.getMakeupResult()
                }
                val record = AiEffectProcessor().saveValue(desc)
                BeautifyOperateStack.getInstance().current?.operate = record
                // The image is stored without a mask before the parent confirm closes the edit.
                with(HdRenderer) { proxy.storeBitmapWithMask(image, null) }
                super.confirm()
            }.invokeOnCompletion {
                handleLaunchError(it)
            }
            // Returning here stops a second, synchronous super.confirm; the coroutine makes that
            // call.
            return
        }
        super.confirm()
    }

    override fun onResume() {
        super.onResume()
        // Only a finished negative detection closes the screen; a pending one (null) does not.
        if (faceDetected == false) {
            closeScreen()
        }
    }

    @Composable
    override fun ControllerContent(index: Int) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // remember keeps one state for the life of this composition, tied to the composition's
        // coroutine scope.
        val state = remember {
            createSession(scope, context)
        }
        DisposableEffect(state) {
            bindSession(state)
            // Every change the state reports recomputes the unlock requirement and saves state.
            state.callback = {
                setUnlockRequired(state.hasMaskedFeatures())
                onSaveState()
            }
            // Clearing the callback and unbinding stops a disposed session from triggering
            // the unlock requirement or saves.
            onDispose {
                state.callback = null
                bindSession(null)
            }
        }
        LaunchedEffect(state) {
            val supported = state.detectFaces()
            // The result is stale once another session has been bound
            if (session != state) {
                return@LaunchedEffect
            }
            faceDetected = supported
            if (!supported) {
                ToastUtils.showToastRes(R.string.beautify_face_not_detect)
                closeScreen()
            }
        }
        MakeupUI(
            state = state,
            mode = index
        )
    }

    private fun loadSourceBitmap(): Bitmap? {
        // Returns null when the proxy has no drawable.
        return proxy.getCurrentDrawable()?.let { with(HdRenderer) { it.toBitmap() } }
    }

    override fun onConfirmClick(view: View) {
        // Taps are ignored while loading or when they follow too closely after the last one;
        // markClick records this tap for the next check.
        if (isLoading()) return
        if (BaseActivity.isFastClick()) return;
        BaseActivity.markClick()
        val state = session
        // With no session, or no makeup enabled, the screen closes without confirming.
        if (state?.hasEnabledMakeup() == true) {
            setUnlockRequired(state.hasMaskedFeatures())
        } else {
            closeScreen()
            return
        }
        super.onConfirmClick(view)
    }

    override fun isPreviewEnabled(): Boolean {
        return false
    }

    // While several faces are shown the session claims the gestures (its face handles: a tap picks
    // a face); everything else goes to the picture.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val session = getCurrentSession()
        if (session != null && session.onInterceptTouch(event)) {
            session.onTouchMove(event)
            return true
        }
        return super.onTouchEvent(event)
    }

    fun isCacheEnabled(): Boolean {
        return false
    }

    fun isSaveEnabled(): Boolean {
        return true
    }

    fun onSaveState() {
        // Does nothing while no state is bound.
        session?.also {
            setUnlockRequired(it.hasMaskedFeatures())
        }
    }

    /**
     * Reuses the helper cached on the proxy under its class name. If that key holds another type,
     * the clash is reported and a new helper is returned without being cached. If the key is
     * absent, a new helper is created and stored.
     */
    private fun getGlSurfaceHelper(): OffScreenGLSurfaceHelper {
        val cacheName = OffScreenGLSurfaceHelper::class.java.name
        return proxy.cacheMap.let {
            if (it.containsKey(cacheName)) {
                it[cacheName].let { get ->
                    if (get !is OffScreenGLSurfaceHelper) {
                        AppFeatures.reportException(
                            RuntimeException("key{" + cacheName + "} 重复了！ 需要的的是 " + OffScreenGLSurfaceHelper::class.java.canonicalName + " ,发现的是 " + get)
                        )
                        OffScreenGLSurfaceHelper()
                    } else {
                        get
                    }
                }
            } else {
                OffScreenGLSurfaceHelper().also { surfaceHelper -> it.put(1, cacheName, surfaceHelper) }
            }
        }
    }
}
