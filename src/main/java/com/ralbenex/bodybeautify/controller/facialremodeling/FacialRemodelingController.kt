/*
 * Drives the facial remodeling editing screen: it builds a FacialRemodelingTouchDrawProxy session,
 * links a remembered FacialRemodelingState to it through applyFaceData, and shows tooltip balloons
 * when the state reports face problems. Face state and session can arrive in either order, so
 * setFaceData and onHostAttached both call applyFaceData, which links them only once both exist.
 * Confirming renders the session's result bitmap, pushes an entry onto BeautifyOperateStack
 * carrying the saved facial result, stores the bitmap through HdRenderer and then runs the base
 * confirm. Touches go to the session first, and undo and redo are forwarded to it on the lifecycle
 * scope.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import androidx.annotation.StringRes
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.lifecycleScope

import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.facialremodeling.components.FacialRemodelingUI
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AppFeatures
import unnamed.BaseSession
import unnamed.BalloonBuilder
import unnamed.BeautifyOperateStack
import unnamed.BodyTagController
import unnamed.DensityUtils2
import unnamed.ErrorLogger
import unnamed.FacialRemodelingState
import unnamed.HdRenderer
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.FaceTipCallback
import unnamed.TextDrawable
import unnamed.Tip
import unnamed.ToastUtils
import unnamed.TooltipsKt

class FacialRemodelingController(
    binding: FragmentBodyBeautifyBinding,
    drawProxyView: OrgDrawProxyView,
    bodyTagController: BodyTagController,
) : ComposeController(binding, drawProxyView, bodyTagController), FaceTipCallback {

    companion object {
        const val MODULE_KEY = "facial_remodeling"
    }

    /**
     * Built lazily, so the balloon is attached on the first tip creation, show, draw or dismiss
     * call, whichever comes first.
     */
    private val overlayManager: BalloonBuilder by lazy {
        TooltipsKt.attachBalloon(this)
    }

    val disableSkinTip: Tip<TextDrawable> by lazy {
        createTip("disableSkin", R.string.facial_remodeling_tip3)
    }

    val tooMuchFaceTip: Tip<TextDrawable> by lazy {
        createTip("tooMuchFace", R.string.facial_remodeling_tip1)
    }

    private val noFaceTip: Tip<TextDrawable> by lazy {
        createTip("noFace", R.string.beautify_face_not_detect)
    }

    /**
     * Set by ControllerContent's DisposableEffect and cleared on dispose, so it is null whenever
     * that composable is not in composition; readers below skip or fall back on null.
     */
    internal var faceData: FacialRemodelingState? = null

    /**
     * Linking happens only for a non-null value; passing null just clears the field and leaves the
     * previous state's renderer as it was.
     */
    fun setFaceData(value: FacialRemodelingState?) {
        faceData = value
        value?.let { applyFaceData(it) }
    }

    /**
     * Each tip lasts 3000 ms, is centered in the host context and shows a dark label for resId;
     * build() is asserted non-null, so a null result throws on the first access of the lazy tip.
     */
    private fun createTip(key: String, @StringRes resId: Int): Tip<TextDrawable> {
        return overlayManager.newTip<TextDrawable>()
            .key(key)
            .duration(3000L)
            .centerInContext(getHostContext())
            .content {
                TooltipsKt.createDarkLabel(this@FacialRemodelingController, resId)
            }
            .build()!!
    }

    override fun createSession(): BaseSession {
        return FacialRemodelingTouchDrawProxy(getHostContext(), proxy, lifecycleOwner.lifecycleScope)
    }

    override fun setupComposeContent() {
        // Reads sticker class names on IO and shows the tutorial button only if this controller's
        // title is among them, touching the view back on Main; the base setup below runs right
        // away, not after the query.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val db = TelsaTecDatabase.getDatabase(rootBinding.root.context)
            val dao = db.getStickersIdDao()
            val list = dao.getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.let {
                    it.visibility = if (list.contains(getTitle())) View.VISIBLE else View.GONE
                }
            }

        }
        super.setupComposeContent()
    }

    override fun confirm() {
        // Without a facial session there is nothing to render, so the base confirm runs directly.
        val session = presenter ?: run {
            super.confirm()
            return
        }

        // Hidden again in invokeOnCompletion, which also fires after the early return or a
        // cancellation.
        MessageBus.INSTANCE.showLoad(null, false)

        lifecycleOwner.lifecycleScope.launch {
            val bitmap = session.getResultBitmap()
            // With no bitmap, the page still exits in release builds. In debug builds it stays open
            // and logs the failure.
            if (null == bitmap) {
                ToastUtils.showToast("generate image failed!!!")
                if (!AppFeatures.isDebugBuildCached()) {
                    super.confirm()
                } else {
                    ErrorLogger.log("generate image failed!!!")
                }
                return@launch
            }

            // The current proxy state is pushed onto the history stack before the result is built;
            // the serialized result is then attached to that newest entry as its operate.
            val r = withContext(Dispatchers.IO) {
                val operateStack = BeautifyOperateStack.getInstance()
                operateStack.pushOperate(proxy)
                session.buildFacialResult()
            }


            val op = FacialRemodelingOperate()
            val value = op.saveValue(r)

            BeautifyOperateStack.getInstance().current?.operate = value

            // Stored with a null mask before the base confirm closes the page.
            with(HdRenderer) { this@FacialRemodelingController.proxy.storeBitmapWithMask(bitmap, null) }
            super.confirm()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    override fun onStop() {

    }


    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(
            TutorialDetailFragment.newInstance(
                sign = getTitle(), // 就是组件名称
            ),
        )
    }

    /**
     * as? yields null for any other session type, so presenter is null both with no session and
     * with a foreign one.
     */
    override fun getCurrentSession(): FacialRemodelingTouchDrawProxy? =
        super.getCurrentSession() as? FacialRemodelingTouchDrawProxy

    val presenter: FacialRemodelingTouchDrawProxy?
        get() = getCurrentSession()

    /**
     * Runs when the dispatcher reports type 2; setLoading here defers to the session's own flag,
     * and the unlock requirement is refreshed from the VIP selections.
     */
    fun onFaceReady() {
        setLoading(true)

        faceData?.let {
            setUnlockRequired(it.hasVipSelected())
        }
    }

    // Compose function API
    @Composable
    override fun ControllerContent(containerId: Int) {

        // Remembered so recompositions keep one state, and the DisposableEffect keyed on it runs
        // its setup once per state.
        val it = remember {
            FacialRemodelingState()
        }

        DisposableEffect(it) {
            setFaceData(it)
            it.setCallback(this@FacialRemodelingController)

            val listener = FacialRemodelingDispatcher.Listener { type ->
                if (type == 2) {
                    onFaceReady()
                }
            }

            it.controller.addListener(listener)

            // Removing the listener and clearing faceData stops a discarded state from getting
            // face-ready events or being relinked later.
            onDispose {
                it.controller.removeListener(listener)
                setFaceData(null)
            }
        }

        FacialRemodelingUI(containerId, it,
            modifier = Modifier.pointerInput(this) {

                awaitEachGesture {
                    // The Initial pass with requireUnconsumed false sees every down before
                    // children do, so any touch in the UI closes an open tip without consuming the
                    // event.
                    awaitFirstDown(requireUnconsumed = false, PointerEventPass.Initial)
                    overlayManager.dismiss()

                    val logger = LogUtils2
                    val depth = logger.settings.stackDepth
                    val offset = logger.settings.stackOffset
                    if (logger.settings.enabled) {
                        // apply the captured values while logging, then restore the previous ones unless they changed meanwhile
                        val (previousDepth, previousOffset) = synchronized(logger.settings) {
                            logger.settings.stackDepth to logger.settings.stackOffset
                        }
                        logger.settings.stackDepth = depth
                        logger.settings.stackOffset = offset
                        try {
                            LogUtils2.log("FacialRemodelingController", "pointerInput awaitFirstDown")
                        } finally {
                            synchronized(logger.settings) {
                                if (logger.settings.stackDepth == depth && logger.settings.stackOffset == offset) {
                                    logger.settings.stackDepth = previousDepth
                                    logger.settings.stackOffset = previousOffset
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    override fun adjustBounds(rect: RectF) {
        super.adjustBounds(rect)
        faceData?.let {
            rect.bottom += it.selectedIndex
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        overlayManager.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While faces are shown the face selector takes the touch it claims; the canvas keeps the rest.
        val session = getCurrentSession()
        // onTouchConsumed is reached only when onInterceptTouch returned true; both must be true
        // to stop the base handler.
        if (session != null && session.onInterceptTouch(event) && session.onTouchConsumed(event)) return true
        return super.onTouchEvent(event)
    }

    override fun getTitle(): String {
        return "面部重塑"
    }

    override fun showNoFaceTip() {
        overlayManager.show(noFaceTip)
    }

    override fun showTooMuchFaceTip() {
        overlayManager.show(tooMuchFaceTip)
    }

    override fun showDisableSkinTip() {
        overlayManager.show(disableSkinTip)
    }


    override fun getLockedIds(): IntArray {
        return intArrayOf(1)
    }

    override fun onRelease() {
        // Balloons are dismissed before the base release so none stays drawn afterwards.
        overlayManager.dismiss()
        super.onRelease()
    }

    override fun onConfirmClick(view: View) {
        // Ignored while loading or on a fast repeat click; with no face data or no unsaved changes
        // the screen closes without confirming.
        if (isLoading()) return
        if (BaseActivity.isFastClick()) return
        BaseActivity.markClick()
        val faceData = faceData ?: run {
            closeScreen()
            return
        }

        if (!faceData.isDirty) {
            closeScreen()
            return
        }


        setUnlockRequired(faceData.hasVipSelected())

        // Scans indices from 0 up to, but not including, getCurrentIndex(); the first fixed one
        // sets the callback source to the title plus a suffix, and the break makes it happen once.
        for (i in 0 until faceData.getCurrentIndex()) {
            if (faceData.isFixed(i)) {
                getCallback()?.setSource("${getTitle()}(选人脸)")
                break
            }
        }



        super.onConfirmClick(view)
    }


    override fun isAutoCloseEnabled(): Boolean {
        return true
    }

    override fun setLoading(loading: Boolean) {

        // With a session, the argument is ignored and the session's flag wins: setLoading(true)
        // from onFaceReady while session.isLoading() is false leaves loading off.
        val session = presenter ?: run {
            super.setLoading(loading)
            return
        }

        super.setLoading(session.isLoading())
    }

    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)
        if (session is FacialRemodelingTouchDrawProxy) {
            // The head's undo and redo buttons follow the session's history.
            session.getPainter().let { observeStateChanges(it.getEnabledState(), it.getVisibleState()) }
            // Links the face state now in case it was set before this session existed.
            applyFaceData(proxy = session)
        }
    }

    // Undo (the head's next button) and redo (its select button) step the session's history.
    override fun onSecondaryAction() {
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.undo() }
    }

    override fun onContentReady() {
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.redo() }
    }

    override fun onClosed() {
        // Refreshes the unlock requirement from the final VIP selections before the base close.
        faceData?.let {
            setUnlockRequired(it.hasVipSelected())
        }
        super.onClosed()
    }

    fun applyFaceData(
        state: FacialRemodelingState? = faceData,
        proxy: FacialRemodelingTouchDrawProxy? = presenter,
    ) {
        // Both sides must exist, which is why both setFaceData and onHostAttached call this.
        if (state == null || proxy == null) return

        // The same state fills all three attach parameters, and the returned renderer is handed
        // back to the state so each holds the other.
        val s = proxy.attach(state, state, state)
        state.setRenderer(s)
    }
}
