package unnamed

import android.graphics.Canvas
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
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
     * Region updates are applied on the main thread, and save becomes available only once
     * enableSave's readiness check passes.
     */
    private val faceStateBinding = RegisterStateBinding(BitmapEditorView::class.java) { faceState, faceSession ->
        faceState.setListener(faceSession.bind({ regions ->
            GlobalScope.launch(Dispatchers.Main.immediate) {
                faceState.onChange(regions)
                // This only enables saving when isReady() is true; otherwise it disables it.
                enableSave(true)
            }
        }, faceState, faceState))
    }
    /**
     * Lazy because noFaceTip and refreshListener both build on this instance.
     */
    private val balloonBuilder by lazy { pop() }
    private val noFaceTip by lazy { createTip("noFace", R.string.beautify_face_not_detect) }
    val refreshListener: RefreshListener by lazy {
        object : RefreshListener {
            override fun onRefresh() {
                // The tip hides itself after 3000 ms unless onPause hides it first.
                balloonBuilder.show(noFaceTip)
            }
        }
    }

    fun createTip(tag: String, @StringRes textRes: Int) = balloonBuilder.tipBuilder()
        .tip(tag)
        .autoHideTime(3000L)
        .drawBounds { t, w, _ ->
            t!!.apply {
                // This centers the tip horizontally, with its top edge 8 dp below the top. With an
                // intrinsicHeight of 40 px, the center sits at 8 dp + 20 px.
                centerAt(w / 2, DensityUtils2.dpToPx(getHostContext(), 8f) + intrinsicHeight / 2)
            }

        }
        .placeholder { tooltipBlack(textRes) }
        .build()

    val currentState: FaceAdjustmentState?
        get() = faceStateBinding.value


    override fun getCurrentSession(): BitmapEditorView? = super.getCurrentSession() as? BitmapEditorView

    val currentEditor: BitmapEditorView?
        get() = getCurrentSession()

    inline fun runOnMain(crossinline block: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            block()
        }
    }
    @Composable
    override fun ControllerContent(stubIdOffset: Int) {
        val faceState = rememberState(refreshListener)
        faceStateBinding.Bind(faceState)
        FaceAdjustment(
            modifier = Modifier.consumeOtherPointers(),
            state = faceState,
            host = host,
            stubIdOffset = stubIdOffset
        )
    }

    override fun onPrepare() {

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super so the tip appears above the editor content.
        balloonBuilder.draw(canvas)
    }

    override fun isReady(): Boolean {
        return currentState?.allFlagsSet() == true
    }


    override fun createSession(): BaseSession {
        return BitmapEditorView(getHostContext(), proxy, lifecycleOwner.lifecycleScope, RegionType.SPLIT_REGION)
    }

    override fun initContent() {
        super.initContent()
    }

    override fun getTitle(): String = "面部调节"

    override fun getPages() = intArrayOf(1)

    override fun onViewDestroyed() {
    }


    override fun onPause() {
        super.onPause()
        balloonBuilder.hide()
    }

    override fun onViewShown(v: View) {
        // Busy is marked before the state check, so a rejected show still leaves it marked here.
        if (isRecycled() || BaseActivity.isFastClick()) {
            return
        }
        BaseActivity.markClick()
        val faceState = currentState
        if (faceState == null || !faceState.allFlagsSet()) {
            onViewShowRejected()
            return
        }
        // The view uses the full-unlock flag, while onPageShown uses the limited one.
        permitted = faceState.isLimitedByCount()
        super.onViewShown(v)
    }


    override fun hasHeader(): Boolean = true

    override fun enableSave(enable: Boolean) {
        super.enableSave(enable && isReady())
    }

    override fun onFinish() {
        val editor = currentEditor
        if (editor == null) {
            super.onFinish()
            return
        }
        MessageBus.INSTANCE.showLoad(null, false)
        lifecycleOwner.lifecycleScope.launch {
            val bitmap = editor.bitmapSync()
            // A failed render still reaches super.onFinish below, without storing anything.
            if (bitmap == null) {
                ToastUtils.showText("generate image failed!!!")
                if (AppFeatures.isDebugBuildCached()) {
                    ErrorLogger.log("generate image failed!!!")
                }

            } else {
                val result = editor.warpResult
                withContext(Dispatchers.IO) {
                    val beautifyOperateStack = BeautifyOperateStack.getInstance()
                    // The operation is pushed before the effect is computed, and the saved value
                    // goes to the stack's current entry. No effect is recorded when warpResult is
                    // null.
                    beautifyOperateStack.pushOperate(proxy)
                    result?.also {
                        val layer = FaceAdjustmentEffect()
                        val state = FaceAdjustmentEffect.fromAdjustment(it)
                        layer.saveValue(state).also { v ->
                            beautifyOperateStack.current?.operate = v
                        }

                    }
                }
                with(HdRenderer) { proxy.storeBitmapWithMask(bitmap, null) }
            }
            super.onFinish()
        }.invokeOnCompletion {
            // This runs on success, failure and cancellation alike, so loading is always hidden.
            MessageBus.INSTANCE.hideLoad()
        }
    }


    override fun onPageShown() {
        // With no state yet, permitted keeps its previous value.
        currentState?.let { permitted = it.isLimitedByAccess() }
        super.onPageShown()
    }


}
