/*
 * Runs the face-adjustment step of the body-beautify screen: a Compose panel drives a
 * FaceAdjustmentState, and a BitmapEditorView session does the editing on the canvas.
 * ControllerContent creates the state and installs it through faceStateBinding, which attaches it
 * to the session so that detected face regions reach the state and then request activation. The
 * confirm path runs in order: onConfirmClick filters clicks and checks the state's flags, and
 * confirm() renders the bitmap, records the effect on BeautifyOperateStack and stores the image.
 * One balloon builder shows the no-face tip, draws it in onDraw and dismisses it in onPause.
 */
package unnamed

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FaceAdjustmentController(
    binding: FragmentBodyBeautifyBinding,
    proxyView: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(binding, proxyView, tagController) {
    /**
     * The lambda gets the state and the session and registers a listener on the state. Its region
     * callback hops to the main dispatcher, hands the regions to the state first and only then
     * asks for activation, which setActive still gates on isReady.
     */
    private val faceStateBinding = RegisterStateBinding<FaceAdjustmentState, BitmapEditorView>(
        BitmapEditorView::class.java
    ) { faceState, faceSession ->
        faceState.setListener(faceSession.bind({ regions ->
            GlobalScope.launch(Dispatchers.Main.immediate) {
                faceState.onFacesDetected(regions)
                setActive(true)
            }
        }, faceState, faceState))
    }
    /**
     * Lazy, so the tip, onDraw and onPause all share one builder, created on first use.
     */
    private val balloonBuilder: BalloonBuilder by lazy { TooltipsKt.attachBalloon(this) }
    private val noFaceTip by lazy { createTip("noFace", R.string.beautify_face_not_detect) }
    /**
     * One instance, handed to each FaceAdjustmentState built in ControllerContent. Calling it
     * shows the no-face tip.
     */
    val refreshListener: RefreshListener by lazy {
        object : RefreshListener {
            override fun onRefresh() {
                balloonBuilder.show(noFaceTip)
            }
        }
    }

    // The tip is centred horizontally, with its top edge 8 dp below the top.
    fun createTip(tag: String, @StringRes textRes: Int): Tip<TextDrawable> = balloonBuilder.newTip<TextDrawable>()
        .key(tag)
        .duration(3000L)
        .centerInContext(getHostContext())
        .content { TooltipsKt.createDarkLabel(this@FaceAdjustmentController, textRes) }
        .build()!!

    val currentState: FaceAdjustmentState?
        get() = faceStateBinding.currentValue


    /**
     * Null when there is no session or the session is not a BitmapEditorView.
     */
    override fun getCurrentSession(): BitmapEditorView? = super.getCurrentSession() as? BitmapEditorView

    val currentEditor: BitmapEditorView?
        get() = getCurrentSession()

    /**
     * The coroutine runs in GlobalScope, so it is not cancelled with the controller's lifecycle.
     */
    inline fun runOnMain(crossinline block: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            block()
        }
    }
    @Composable
    override fun ControllerContent(stubIdOffset: Int) {
        // remember keeps the same state across recompositions, so the binding keeps seeing one
        // instance.
        val faceState = remember { FaceAdjustmentState(refreshListener) }
        InstallState(faceStateBinding, faceState)
        FaceAdjustment(
            modifier = Modifier.consumeOtherPointers(),
            viewModel = faceState,
            // The unlock type the VIP banner reads (the free-use count of type 0, as its texts).
            windowMode = 0,
            type = stubIdOffset
        )
    }

    override fun onPrepare() {

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        balloonBuilder.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While faces are shown the face selector takes the touch it claims; the canvas keeps the rest.
        val session = getCurrentSession()
        // Because && short-circuits, onTouchConsumed runs only after onInterceptTouch has returned
        // true.
        if (session != null && session.onInterceptTouch(event) && session.onTouchConsumed(event)) return true
        return super.onTouchEvent(event)
    }

    fun isReady(): Boolean {
        // False when there is no state yet as well as when any flag is unset.
        return currentState?.allFlagsSet() == true
    }


    override fun createSession(): BaseSession {
        return BitmapEditorView(getHostContext(), proxy, lifecycleOwner.lifecycleScope, RegionType.SPLIT_REGION)
    }

    override fun initViews() {
        super.initViews()
    }

    override fun getTitle(): String = "面部调节"

    override fun getLockedIds() = intArrayOf(1)

    override fun onViewDestroyed() {
    }


    override fun onPause() {
        super.onPause()
        balloonBuilder.dismiss()
    }

    override fun onConfirmClick(view: View) {
        // The click is marked before the state check, so a rejected submit still leaves it marked.
        if (isLoading() || BaseActivity.isFastClick()) {
            return
        }
        BaseActivity.markClick()
        val faceState = currentState
        // With no state or incomplete flags the screen closes instead of submitting.
        if (faceState == null || !faceState.allFlagsSet()) {
            closeScreen()
            return
        }
        // The submit uses the full-unlock flag, while onResume uses the limited one.
        setUnlockRequired(faceState.isLimitedByCount())
        super.onConfirmClick(view)
    }


    fun hasHeader(): Boolean = true

    override fun setActive(active: Boolean) {
        // Any activation request is ANDed with isReady. For example, setActive(true) before all
        // flags are set leaves the controller inactive.
        super.setActive(active && isReady())
    }

    override fun confirm() {
        val editor = currentEditor
        if (editor == null) {
            super.confirm()
            return
        }
        // The loading overlay shows before the coroutine starts and is hidden only in
        // invokeOnCompletion.
        MessageBus.INSTANCE.showLoad(null, false)
        lifecycleOwner.lifecycleScope.launch {
            val bitmap = editor.bitmapSync()
            // A failed render still reaches super.confirm below, after the toast.
            if (bitmap == null) {
                ToastUtils.show("generate image failed!!!")
                if (AppFeatures.isDebugBuildCached()) {
                    ErrorLogger.log("generate image failed!!!")
                }

            } else {
                val result = editor.warpResult
                // The operation is pushed even when warpResult is null. The effect value is
                // attached to the stack's current entry only when a result exists.
                withContext(Dispatchers.IO) {
                    val beautifyOperateStack = BeautifyOperateStack.getInstance()
                    beautifyOperateStack.pushOperate(proxy)
                    result?.also {
                        val layer = FaceAdjustmentEffect()
                        val state = FaceAdjustmentEffect.fromAdjustment(it)
                        layer.saveValue(state).also { v ->
                            beautifyOperateStack.current?.operate = v
                        }

                    }
                }
                // Runs back on the launching dispatcher after the IO block, storing the bitmap
                // with no mask.
                with(HdRenderer) { proxy.storeBitmapWithMask(bitmap, null) }
            }
            super.confirm()
        }.invokeOnCompletion {
            // Runs on normal completion, failure or cancellation, so the overlay is never left
            // showing.
            MessageBus.INSTANCE.hideLoad()
        }
    }


    override fun onResume() {
        // With no state yet, the unlock flag keeps its previous value.
        currentState?.let { setUnlockRequired(it.isLimitedByAccess()) }
        super.onResume()
    }


}
