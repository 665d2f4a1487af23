/*
 * Runs a two-slider panel over a shape-editing overlay session: the first slider sets the
 * session's horizontal scale, the second its vertical scale, and each user change rebuilds the
 * mask. Slider states sit in Compose mutable state, so replacing one recomposes the panel. Touch
 * input is split three ways: a second finger landing with both fingers on one enabled shape hands
 * that shape to a gesture detector for scaling, moving and rotating; a second finger that finds no
 * shape goes to the base handler; other events go to the overlay's drag dispatch and then, unless
 * a shape is selected, to the base handler. Confirm is refused while a mask job runs; otherwise it
 * exports the preview onto the undo stack and the proxy before the base confirm runs.
 */
package unnamed

import android.content.res.Configuration
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.R as CommonR
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComposePlumpController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    config: BodyTagController,
) : ComposeController(binding, host, config) {

    /**
     * Set by onInterceptTouchEvent when a second finger goes down and cleared on every
     * first-finger ACTION_DOWN; while it is non-null, onTouchEvent sends each event to the gesture
     * detector, whose listener edits this shape.
     */
    var touchedTarget: ControlledDrawable? = null

    /**
     * Lazy: the first dismiss, draw or tip build creates the balloon, so onPause, onRelease and
     * resetSlider may be what first builds it.
     */
    private val zoomBeginControl by lazy { TooltipsKt.attachBalloon(this) }

    /**
     * Built from the balloon above and shown for 5000 ms centred on the host context;
     * setupComposeContent shows it.
     */
    val plumpTip by lazy {
        zoomBeginControl.newTip<TextDrawable>()
            .duration(5000L)
            .centerInContext(getHostContext())
            .content { TooltipsKt.createDarkLabel(this, R.string.plum_tip) }
            .build()
    }

    /**
     * Both stay null until onInit, and SliderItem draws nothing for a null state; being Compose
     * state, setting a new value recomposes ControllerContent.
     */
    private val zoomState = mutableStateOf<PainterSliderState?>(null)
    private val breastState = mutableStateOf<PainterSliderState?>(null)

    /**
     * Lazy, so the detector and its listener are only built once an event arrives while
     * touchedTarget is set.
     */
    private val zoomGesture by lazy {
        TouchGestureDetector().withListener(ZoomGestureListener(this@ComposePlumpController))
    }

    private val zoomSlider: PainterSliderState?
        get() = zoomState.value

    val breastSlider: PainterSliderState?
        get() = breastState.value

    fun setZoomSlider(state: PainterSliderState?) {
        zoomState.value = state
    }

    fun setBreastSlider(state: PainterSliderState?) {
        breastState.value = state
    }

    // The drag's end unlocks the page again (release), and the mask is rebuilt for the final
    // values: updateMask drops calls made while a mask job runs.
    private fun finishSliding(slider: SliderScope) {
        release()
        getCurrentSession()?.updateMask()
    }

    /**
     * Passed to SliderItem as onToggle, which becomes the slider's onStart, so this runs when a
     * drag begins.
     */
    private fun resetSlider(slider: SliderScope) {
        // While loading, a drag start neither locks the page nor dismisses the balloon.
        if (!isLoading()) {
            // Locks the page's buttons (press) until the drag ends.
            press()
            zoomBeginControl.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Shape controls are hidden when the page pauses.
        getCurrentSession()?.shapes?.controlsVisible = false
        zoomBeginControl.dismiss()
    }

    override fun onInit() {
        super.onInit()
        // The two sliders differ only in the first range (0 to 2.5 versus 0 to 1) and the last
        // argument (0.025 versus 0.01); both pass 0.5f, the same value setupComposeContent and
        // onHostAttached use.
        setZoomSlider(createSliderState(0f..2.5f, 0f..100f, 0.5f, 0.025f))
        setBreastSlider(createSliderState(0f..1f, 0f..100f, 0.5f, 0.01f))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // True here means a second finger found no shape and the event already went to
        // super.onTouchEvent.
        if (onInterceptTouchEvent(event)) return true
        // Once a target is chosen, the rest of the gesture, lifts included, goes to the detector
        // until the next ACTION_DOWN clears it.
        if (touchedTarget != null) {
            zoomGesture.handleTouch(event)
            return true
        }
        // One finger drives the overlay's shapes; a gesture that went down on a shape stays with
        // it, any other one moves the picture.
        val session = getCurrentSession()
        if (session != null) {
            dispatchDrag(session, event)
            // The base handler is skipped only when the drag left a sticker selected.
            if (session.shapes.selectedSticker != null) return true
        }
        return super.onTouchEvent(event)
    }

    override val defaultConfig: ActionRecorder
        get() = BeautyFaceFunctionConfirm.INSTANCE

    override fun createSession(): BaseSession {
        return ShapeEditorOverlay(getHostContext(), lifecycleOwner, proxy)
            .withListener(object : StickerContainer.ControlListener {
                override fun onScale(handler: StickerContainer.StickerController): Boolean {
                    return false
                }

                // At most 8 shapes may be added (the clone handle adds one)
                override fun onClone(handler: StickerContainer.StickerController): Boolean {
                    // With 8 shapes the dialog shows the limit 8 and true is returned; with 7,
                    // false is returned.
                    if (handler.container.size >= 8) {
                        showLimitDialogFor(8)
                        return true
                    }
                    return false
                }

                override fun onDelete(handler: StickerContainer.StickerController): Boolean {
                    return false
                }
            })
    }

    @Composable
    fun SliderItem(
        titleId: Int,
        state: PainterSliderState?,
        onValueChange: (SliderScope, Float, Boolean) -> Unit,
        onToggle: (SliderScope) -> Unit,
        onReset: (SliderScope) -> Unit,
    ) {
        // Nothing is drawn before onInit creates the slider state.
        if (state != null) {
            HorizontalTextSlider(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(titleId),
                sliderState = state,
                onValueChange = onValueChange,
                onStart = onToggle,
                onEnd = onReset,
            )
        }
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        // The stored entries are read on IO, and only the view update switches back to Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val listDao = TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao()
            val handled = listDao.getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.apply {
                    // The tutorial view is shown only if some stored className equals getTitle();
                    // an empty table gives GONE.
                    visibility = if (handled.any { it == getTitle() }) View.VISIBLE else View.GONE
                }
            }
        }
        // Both sliders go back to 0.5 each time content is set up, whatever their earlier values.
        zoomSlider?.setValueProgrammatically(0.5f)
        breastSlider?.setValueProgrammatically(0.5f)
        setPrimarySelected(true)
        plumpTip?.show()
    }

    /**
     * The empty body means the base class's onDestroyView is not called from here.
     */
    override fun onDestroyView() {
    }

    /**
     * If the mask is still updating, this returns without calling super.confirm.
     */
    override fun confirm() {
        val drawable = getCurrentSession()
        LogUtil.log("test_", drawable?.hasShapes(), drawable?.isMaskUpdating)
        if (drawable != null && drawable.hasShapes()) {
            if (drawable.isMaskUpdating) {
                return
            }
            MessageBus.INSTANCE.showLoad(null, true)
            // The loading indicator is hidden and super.confirm runs on completion, whether the job
            // succeeds, fails or is cancelled.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val bitmap = drawable.ensurePreview()
                // Without a preview bitmap nothing is pushed and the proxy keeps its bitmap, yet
                // the completion handler still calls super.confirm.
                if (bitmap != null) {
                    withContext(Dispatchers.IO) {
                        // current is read after the push, and the exported preview is stored on
                        // that entry.
                        BeautifyOperateStack.getInstance().pushOperate(proxy)
                        val current = BeautifyOperateStack.getInstance().current
                        current?.operate = drawable.exportPreview()
                    }
                    // Runs on Main again, after the IO block has finished.
                    proxy.setBitmap(bitmap)
                }
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
                super.confirm()
            }
            return
        }
        // With no presenter or no shapes, super.confirm runs at once and no loading is shown.
        super.confirm()
    }

    override fun showTutorial() {
        super.showTutorial()
        // Does nothing when there is no fragment; the tutorial is keyed by the title.
        rootBinding.getFragment()?.start(
            TutorialDetailFragment.newInstance(sign = getTitle())
        )
    }

    override fun getCurrentSession(): ShapeEditorOverlay? {
        // Any other session type gives null, so every getCurrentSession()?. call in this class
        // then does nothing.
        return super.getCurrentSession() as? ShapeEditorOverlay
    }

    /**
     * Breast slider to vertical scale; only user changes (userIt true) touch the session.
     */
    fun applyStrength(slider: SliderScope, fromLayer: Float, userIt: Boolean) {
        if (userIt) {
            getCurrentSession()?.withScaleY(fromLayer)
            getCurrentSession()?.updateMask()
        }
    }

    /**
     * Zoom slider to horizontal scale; programmatic changes (userIt false) leave the session
     * alone.
     */
    fun applyZoom(slider: SliderScope, fromLayer: Float, userIt: Boolean) {
        if (userIt) {
            getCurrentSession()?.withScaleX(fromLayer)
            getCurrentSession()?.updateMask()
        }
    }

    fun showLimitDialogFor(limit: Int) {
        // Without a fragment no dialog is shown.
        val fragment = rootBinding.getFragment() ?: return
        val builder = DialogBuildFactory(fragment).newTextDialogBuilder()
            .setTitleRes(CommonR.string.dialog_tip)
            .setConfirmRes(CommonR.string.dialog_confirm)
        // Two-line message: the limit text filled with the number, then a fixed second line.
        val messageBuilder = builder.setMessageText(
            String.format(
                "%s\n%s",
                StringResolver2.getString(R.string.body_num_limit, limit),
                StringResolver2.getString(R.string.muscle_num_limit_two)
            )
        ).setCancelable(true)
            .setOutsideDismissible(false)
        messageBuilder.getOrBuildContent().messageItem?.textColor = -16777216
        val dialog = messageBuilder.build()
        dialog.bindVisibility(true).showDialog()
    }

    @Composable
    override fun ControllerContent(index: Int) {
        // Landscape uses 12 dp instead of 16 dp of side padding and makes the column fill the
        // height.
        val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
        val paddingH = if (landscape) 12.dp else 16.dp
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFAFFFFFF))
                .then(if (landscape) Modifier.fillMaxHeight() else Modifier)
                .padding(start = paddingH, top = 15.dp, end = paddingH, bottom = 39.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The argument order makes applyZoom the value callback, resetSlider the drag start
            // and finishSliding the drag end.
            SliderItem(CommonR.string.level, zoomSlider, ::applyZoom, ::resetSlider, ::finishSliding)
            Spacer(modifier = Modifier.height(4.dp))
            SliderItem(
                R.string.body_breasts_light,
                breastSlider,
                ::applyStrength,
                ::resetSlider,
                ::finishSliding
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after the base content, so the balloon sits on top.
        zoomBeginControl.draw(canvas)
    }

    /**
     * The title is also the key matched against stored class names and the tutorial's sign.
     */
    override fun getTitle(): String = "\u4e30\u6ee1"

    private fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN and ACTION_POINTER_DOWN are examined; every other action returns false.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchedTarget = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                touchedTarget = null
                // A shape under both fingers becomes the target of the move/scale/rotate gesture
                getCurrentSession()?.shapes?.forEach {
                    // Only pointers 0 and 1 are tested. The loop does not stop at a match, so when
                    // several shapes contain both points, the last one in iteration order becomes
                    // the target.
                    if (it.enabled &&
                        it.containsPoint(ev.getX(0), ev.getY(0)) &&
                        it.containsPoint(ev.getX(1), ev.getY(1))
                    ) {
                        touchedTarget = it
                        getCurrentSession()?.setKeepSelection(true)
                    }
                }
                // With no shape under both fingers, the event goes through the normal dispatch.
                if (touchedTarget == null) {
                    super.onTouchEvent(ev)
                    return true
                }
            }
        }
        return false
    }

    override val layoutKey: Int
        get() = adaptiveSource.getLayoutKey()

    fun getStubIdOffset(): Int = 0

    override fun onRelease() {
        super.onRelease()
        zoomBeginControl.dismiss()
    }

    override fun isLoading(): Boolean = super.isLoading()

    fun isSwipeBackEnabled(): Boolean = false

    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)
        // A newly attached overlay takes the current slider values, or 0.5 when a slider is still
        // null.
        if (session is ShapeEditorOverlay) {
            session.withScaleX(zoomSlider?.getValue() ?: 0.5f)
                .withScaleY(breastSlider?.getValue() ?: 0.5f)
        }
    }

    /**
     * Each callback does nothing without a touchedTarget and ends with invalidate so the change is
     * redrawn.
     */
    class ZoomGestureListener(private val controller: ComposePlumpController) :
        TouchGestureDetector.NoOpGestureListener() {
        private val maxScale = 20f
        private val minScale = .2f

        override fun onScale(event: MotionEvent, scale: Float, focusX: Float, focusY: Float) {
            val touchedTarget = controller.touchedTarget ?: return
            var fixedScale = scale
            val nowScale = touchedTarget.getUniformScale()
            // Caps the uniform scale at 20: with nowScale 16 and scale 1.5, the result 24 is too
            // large, so fixedScale becomes 20 / 16 = 1.25 and the shape ends at 20.
            if (nowScale * scale > maxScale) {
                fixedScale = maxScale / nowScale
            } else if (nowScale * scale < minScale) {
                fixedScale = minScale / nowScale
            }
            // Scales about the shape's own centre rather than focusX and focusY.
            touchedTarget.scaleAt(fixedScale, fixedScale, touchedTarget.center.x, touchedTarget.center.y)
            controller.invalidate()
        }

        override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
            val touchedTarget = controller.touchedTarget ?: return
            touchedTarget.translateBy(dx, dy)
            controller.invalidate()
        }

        override fun onRotate(event: MotionEvent, deltaDegrees: Float, focusX: Float, focusY: Float) {
            val touchedTarget = controller.touchedTarget ?: return
            // Rotation also turns about the shape's centre, not the gesture focus.
            touchedTarget.rotateAtCenter(deltaDegrees)
            controller.invalidate()
        }
    }
}
