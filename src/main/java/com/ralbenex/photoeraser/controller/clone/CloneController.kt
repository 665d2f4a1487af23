/*
 * Runs the clone tool as a Compose-driven controller that pairs a CloneRenderer drawing session
 * with a CloneState holding the panel's UI state. ControllerContent creates or reuses the
 * CloneState and drops it when the composable leaves. onHostAttached then binds the renderer's
 * mode LiveData and callbacks to that state, and pushes the current alpha, hardness and size
 * sliders into the renderer. After that, matches() turns each UI action into a renderer call, and
 * applyResult composes the strokes into the preview and, for large images, into the HD bitmap as
 * well. The pausedByLifecycle flag is shared by the lifecycle and begin/end-edit handlers, so a
 * panel they hid is reopened afterwards.
 */
package com.ralbenex.photoeraser.controller.clone

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope

import com.ralbenex.commont.helper.CourseHelpFragment
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.ralbenex.tutorial.dialog.TutorialDetailDialog

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import unnamed.BaseLayer
import unnamed.BaseSession
import unnamed.CacheBitmapResolver
import unnamed.CloneRenderer
import unnamed.CloneUI
import unnamed.PhotoEraserController
import unnamed.WithNoRippleIndication
import unnamed.DensityUtils
import unnamed.BalloonBuilder
import unnamed.TooltipsKt
import unnamed.TextDrawable
import unnamed.OrgDrawProxyView
import unnamed.ItemModel2
import unnamed.Logger3
import unnamed.Magnifier
import unnamed.consumeOtherPointers
import unnamed.Matcher2
import unnamed.Tip

/**
 * CloneController — Compose 版
 *
 * 所有 UI 由 Compose CloneUI 渲染。
 * Controller 直接持有 CloneState。
 */
class CloneController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawView: OrgDrawProxyView,
) : ComposeController(host, binding, drawView), Matcher2 {

    /**
     * Created on first use by attaching a balloon to this controller; it builds both tips, is
     * drawn in draw(), and is dismissed by almost every action and by refresh().
     */
    private val touchHandler: BalloonBuilder by lazy { TooltipsKt.attachBalloon(this) }

    /**
     * Null until getOrCreateSession runs and again after ControllerContent is disposed, which is
     * why every other member checks it before use.
     */
    private var session: CloneState? = null

    /**
     * True only while a panel that was open has been hidden by onPause or by a begin-edit
     * callback; onResume and the end-edit callback reopen the panel if it is set, and refresh
     * clears it.
     */
    private var pausedByLifecycle = false

    /**
     * Built once on first use and shown only when mode 3 is selected; the key, limit, show limit
     * and duration are passed to the tip builder unchanged.
     */
    private val mirrorTip: Tip<TextDrawable> by lazy {
        touchHandler.newTip<TextDrawable>()
            .key("mirrorClone")
            .limit(3)
            .setShowLimit(1)
            .duration(5000)
            .content { TooltipsKt.createDarkLabel(this, R.string.clone_mirror_tip) }
            .centerInContext(context)
            .build()!!
    }

    // ── session ─────────────────────────────────────────────────────────

    fun getToolId(): Int {
        // The same id 3 is passed to CourseHelpFragment in showCourseHelp.
        return 3
    }

    /**
     * Both ControllerContent and onHostAttached call this, so whichever runs first creates the
     * state, and the other then shares the same instance until dispose resets the field.
     */
    fun getOrCreateSession(): CloneState {
        if (session == null) session = CloneState(
            false,
            this
        )
        return session!!
    }

    // ── stroke callbacks ─────────────────────────────────────────────────

    override fun createSession(): BaseSession = CloneRenderer(context, getDrawProxyView(), lifecycleOwner)

    /**
     * Null whenever the current session is not a CloneRenderer, so every renderer call below is a
     * no-op in that case.
     */
    fun getDrawProxy(): CloneRenderer? = getCurrentSession() as? CloneRenderer

    fun onTouchPosition(
        magnifier: Magnifier,
        f: Float,
        f2: Float,
        i: Int,
        current: Int,
    ) {
        // The magnifier is never moved directly: it gets the coordinates the renderer passes back
        // to this callback, with i and current forwarded unchanged, and it is not updated at all
        // without a CloneRenderer.
        getDrawProxy()?.clampToLimit(f, f2) { left: Float, top: Float ->
            magnifier.updateTouchPosition(left, top, i, current)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Tips are drawn after the base content so they appear on top of it.
        touchHandler.draw(canvas)
    }

    // ── action matcher ────────────────────────────────────────────────

    override fun matches(y: ItemModel2): Boolean {
        // Each action type first dismisses any visible tip, then forwards its value to the
        // renderer, which is skipped when no CloneRenderer is current.
        when (y) {
            is CloneState.CloneStroke -> {
                // Index 0 dismisses the tip and marks the slider given by getStrokeState() as being
                // adjusted. Index 2 clears that mark with -1. Any other index applies the curve
                // value to the property chosen by getStrokeState().
                when (y.getIndex()) {
                    0 -> {
                        touchHandler.dismiss()
                        getDrawProxy()?.onRingModeChanged(y.getStrokeState())
                    }
                    2 -> getDrawProxy()?.onRingModeChanged(-1)
                    else -> {
                        when (y.getStrokeState()) {
                            // Size and alpha are rounded before they reach the renderer: a curve
                            // value of 57.6 becomes size 58.0 or alpha 58.
                            2 -> getDrawProxy()?.onBrushSizeChanged(y.getCurve().value.roundToInt().toFloat())
                            0 -> getDrawProxy()?.onAlphaChanged(y.getCurve().value.roundToInt())
                            // Hardness is passed inverted, so a curve value of 30 sends 70.0 to
                            // the renderer.
                            1 -> getDrawProxy()?.onHardnessChanged(100.0f - y.getCurve().value)
                        }
                    }
                }
            }
            is CloneState.SelectPanelAction -> { touchHandler.dismiss(); getDrawProxy()?.onMirrorModeChanged(y.panel) }
            is CloneState.SelectModeAction  -> {
                touchHandler.dismiss()
                // Selecting mode 3 shows the mirror tip right after the earlier tip is dismissed.
                if (y.mode == 3) mirrorTip.show()
                getDrawProxy()?.selectMode(y.mode)
            }
            is CloneState.ToggleBrushAction -> { touchHandler.dismiss(); getDrawProxy()?.setMode2(y.brush) }
            else -> touchHandler.dismiss()
        }
        // Every item is then run and reported as matched, including those that fall into the else
        // branch.
        y.execute()
        return true
    }

    // ── lifecycle ──────────────────────────────────────────────────────

    override fun onResume() {
        // The panel is reopened only when onPause closed it; the flag is cleared in every case.
        super.onResume()
        if (session != null && pausedByLifecycle) session!!.setPanelOpen(true)
        pausedByLifecycle = false
    }

    override fun onPause() {
        super.onPause()
        // A panel that was already closed is left closed on resume, because the flag is set only
        // here.
        if (session != null && session!!.isPanelOpen()) {
            session!!.setPanelOpen(false)
            pausedByLifecycle = true
        }
    }

    /**
     * Clearing the flag first means a later resume or end-edit will not reopen a panel hidden
     * before the refresh.
     */
    override fun refresh() {
        pausedByLifecycle = false
        val op = getDrawProxy()
        if (op != null) {
            // The compare/undo/redo buttons follow the renderer's isErasing state before the base
            // refresh runs.
            if (op.isErasing()) showEditActions() else hideEditActions()
        }
        super.refresh()
        touchHandler.dismiss()
    }

    // ── touch + edit ──────────────────────────────────────────────────

    override fun onAdaptiveUiValuesChanged(value: Int) {
        super.onAdaptiveUiValuesChanged(value)
        // The new layout value is passed on to the renderer's controller.
        getDrawProxy()?.controller?.let { controller -> controller.onAdaptiveUiValuesChanged(value) }
    }

    /**
     * When editing ends, the renderer's mode is put back to the session's tool index, falling back
     * to the renderer's own mode and then 0. For example, a tool index of 2 with renderer mode 1
     * calls selectMode(2). With no session and a null mode, selectMode(0) runs.
     */
    fun onEditingChanged(z: Boolean) {
        if (!z) {
            val op = getDrawProxy()
            if (op != null) {
                val i1 = session?.getToolIndex() ?: op.getModeLiveData().value ?: 0
                val iValue = op.getModeLiveData().value
                if (iValue == null || iValue != i1) op.selectMode(i1)
            }
            session?.setEditing(false)
        } else {
            session?.setEditing(true)
        }
    }

    fun onExtraAction() {
    }

    // ── navigation ────────────────────────────────────────────────────

    fun onDrawFinished() {
        // Shows the edit buttons and leaves drawing mode once a stroke is done.
        showEditActions()
        setDrawing(false)
    }

    /**
     * The title is also used as the key for TutorialDetailDialog.checkShow in onShow.
     */
    override fun getTitle(): String = "复制克隆"

    override fun onShow() {
        super.onShow()
        // The position tip has no show limit set, so it is requested every time the tool is shown.
        positionTip.show()
        invalidate()
        TutorialDetailDialog.checkShow(
            lifecycleOwner.lifecycleScope, context, getTitle()
        )
    }

    // ── submit ─────────────────────────────────────────────────────────

    override fun submit() {
        // Need-VIP is taken from the renderer only when a CloneRenderer is available and a
        // drawable is displayed; otherwise it is set to false. In both cases it is set before
        // super.submit().
        val xc = getDrawProxyView().getCurrentDrawable()
        val op = getDrawProxy()
        if (op != null && op.isAvailable() && xc != null) {
            setNeedVip(op.isVipUsed())
            // 按当前日志配置输出，结束后恢复原配置
            val logConfig = Logger3.config
            val offset = logConfig.offset
            val depth = logConfig.depth
            // The offset and depth read above are applied again for the log call. Afterwards the
            // values saved under the lock are restored, but only if no other code changed offset
            // or depth in the meantime.
            if (logConfig.isEnabled) {
                val (savedOffset, savedDepth) = synchronized(logConfig) { logConfig.offset to logConfig.depth }
                logConfig.offset = offset
                logConfig.depth = depth
                try {
                    Logger3.log("CloneController", "submit: needVip = ${op.isVipUsed()}")
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.offset == offset && logConfig.depth == depth) {
                            logConfig.offset = savedOffset
                            logConfig.depth = savedDepth
                        }
                    }
                }
            }
        } else {
            // 按当前日志配置输出，结束后恢复原配置
            val logConfig = Logger3.config
            val offset = logConfig.offset
            val depth = logConfig.depth
            if (logConfig.isEnabled) {
                val (savedOffset, savedDepth) = synchronized(logConfig) { logConfig.offset to logConfig.depth }
                logConfig.offset = offset
                logConfig.depth = depth
                try {
                    Logger3.log("CloneController", "submit: needVip = false")
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.offset == offset && logConfig.depth == depth) {
                            logConfig.offset = savedOffset
                            logConfig.depth = savedDepth
                        }
                    }
                }
            }
            setNeedVip(false)
        }
        super.submit()
    }

    override fun showCourseHelp(i: Int) {
        // Opens the course help page for tool id 3 with the current tutorial limit.
        rootBinding.fragment?.start(CourseHelpFragment.newInstance(3, getTutorialLimit()))
    }

    /**
     * Composition runs only when a CloneRenderer is available and a drawable exists; otherwise the
     * base applyResult runs at once without a loading indicator.
     */
    override fun applyResult() {
        val d = getDrawProxyView().getCurrentDrawable()
        val op = getDrawProxy()
        if (op != null && op.isAvailable() && d != null) {
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch {
                ImageCacheManager.getInstance().loadAndSaveHdAsync(
                    getDrawProxyView()
                ) { origin ->
                    val xc = op.composeResult(d.copy()) ?: return@loadAndSaveHdAsync null
                    val pScene = CacheBitmapResolver.getCacheKey(xc)
                        ?: return@loadAndSaveHdAsync null
                    // If the image is not larger than the view's preview, the preview composite is
                    // final and the bean carries only its key.
                    if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                        getDrawProxyView().setDrawable(xc)
                        return@loadAndSaveHdAsync DrawRenderStack.CacheBean(
                            pScene
                        )
                    }
                    // Otherwise the HD bitmap is loaded and composed again. That result is cached
                    // as a preview under its own key, and the bean holds both the HD key and the
                    // preview key, while the view still shows the preview composite.
                    val b2 = origin.loadHdImage() ?: return@loadAndSaveHdAsync null
                    val eraseRes = op.composeResult(b2) ?: return@loadAndSaveHdAsync null
                    val pOrig = CacheBitmapResolver.getCacheKey(eraseRes)
                        ?: return@loadAndSaveHdAsync null
                    ImageCacheManager.getInstance().putPreview(pOrig, eraseRes)
                    val bean = DrawRenderStack.CacheBean(hdKey = pOrig, previewKey = pScene)
                    getDrawProxyView().setDrawable(xc)
                    bean
                }
                // This runs inside the coroutine after the loader returns, so the base class sees
                // the drawable set above.
                super.applyResult()
            }.invokeOnCompletion { MessageBus.INSTANCE.hideLoad() }
        } else {
            super.applyResult()
        }
    }

    // ── compose ──────────────────────────────────────────────────────

    @Composable
    override fun ControllerContent(toolIndex: Int) {
        WithNoRippleIndication {
            // remember keeps one CloneState across recompositions. Disposing closes it and clears
            // the field, so the next composition creates a fresh one.
            val sessionState = remember { getOrCreateSession() }
            DisposableEffect(sessionState) { onDispose { sessionState.close(); session = null } }
            CloneUI(
                modifier = Modifier.fillMaxWidth().consumeOtherPointers(),
                cloneState = sessionState,
                orientation = toolIndex,
            )
        }
    }

    override fun onHostAttached(attachedSession: BaseSession?) {
        // Any session that is not a CloneRenderer is ignored.
        val op = attachedSession as? CloneRenderer ?: return
        val sessionState = getOrCreateSession()

        // Every mode change from the renderer is mirrored into the session's tool index and logged
        // at depth 10. Depth and offset go back to their earlier values afterwards only if no
        // other code changed them.
        op.getModeLiveData().observe(lifecycleOwner) { integer: Int ->
            sessionState.setToolIndex(integer)
            // 以深度 10 输出日志，结束后恢复原配置
            val logConfig = Logger3.config
            val offset = logConfig.offset
            if (logConfig.isEnabled) {
                val (savedOffset, savedDepth) = synchronized(logConfig) { logConfig.offset to logConfig.depth }
                logConfig.offset = offset
                logConfig.depth = 10
                try {
                    Logger3.log(
                        "CloneController",
                        "initDrawProxy: currentMode = $integer"
                    )
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.offset == offset && logConfig.depth == 10) {
                            logConfig.offset = savedOffset
                            logConfig.depth = savedDepth
                        }
                    }
                }
            }
        }

        val rect = Rect()
        getBounds(rect)
        // The size range is derived from the bounds width. For 1080 px: (270 − 40) × 1.5 = 345,
        // which passes both checks, so the range becomes 40..345. For 480 px: (120 − 40) × 1.5 =
        // 120, and 120 − 40 is not above 100, so the range is left as it was.
        val width = (rect.width() / 4f - 40f) * 1.5f
        if (40f in 0f..<width && width - 40f > 100f) {
            // The linear value is read before the range changes and written back afterwards, so
            // the size is re-derived from the same linear value under the new range.
            val step = sessionState.sizeCurve.linearValue
            // 按当前日志配置输出，结束后恢复原配置
            val logConfig = Logger3.config
            val offset = logConfig.offset
            val depth = logConfig.depth
            if (logConfig.isEnabled) {
                val (savedOffset, savedDepth) = synchronized(logConfig) { logConfig.offset to logConfig.depth }
                logConfig.offset = offset
                logConfig.depth = depth
                try {
                    Logger3.log(
                        "CloneController",
                        "initDrawProxy: minValue = 40.0, maxValue = $width, " +
                                "showValue = $step, currentValue = ${sessionState.sizeCurve.value}" +
                                ", currentRange = ${sessionState.sizeCurve.getValueRange()}"
                    )
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.offset == offset && logConfig.depth == depth) {
                            logConfig.offset = savedOffset
                            logConfig.depth = savedDepth
                        }
                    }
                }
            }
            sessionState.sizeCurve.setValueRange(40.0f..width)
            sessionState.sizeCurve.withLinearValue(step)
        }

        // Sends the current slider values to the new renderer using the same rounding and hardness
        // inversion as matches().
        op.onAlphaChanged(sessionState.alphaCurve.value.roundToInt())
        op.onHardnessChanged(100.0f - sessionState.hardnessCurve.value)
        op.onBrushSizeChanged(sessionState.sizeCurve.value.roundToInt().toFloat())

        // The renderer's erase-model callback turns the alpha control on or off in the UI state.
        op.setOnEraseModel { boolean: Boolean ->
            sessionState.setAlphaActive(boolean)
        }
        // The renderer's erase-mode callback shows or hides the edit buttons, just as refresh()
        // does.
        op.setEraseModeListener { boolean: Boolean ->
            if (boolean) this.showEditActions() else this.hideEditActions()
        }
        // While a stroke is being drawn the panel is hidden, and the flag records whether it was
        // open.
        op.setOnBeginEdit {
            pausedByLifecycle = sessionState.isPanelOpen()
            sessionState.setPanelOpen(false)
        }
        // When the stroke ends, the panel is reopened only if it was open when the stroke began.
        op.setOnEndEdit {
            if (pausedByLifecycle) sessionState.setPanelOpen(true)
            pausedByLifecycle = false
        }
    }

    // ── edit actions ──────────────────────────────────────────────────

    /** The head's compare, undo and redo buttons show while the renderer holds clone strokes. */
    private fun showEditActions() {
        bindingHolder.updateButtons(true, true)
    }

    /**
     * Hides the compare/undo/redo buttons once the renderer reports no erasing.
     */
    private fun hideEditActions() {
        bindingHolder.updateButtons(false, false)
    }

    // ── position tip ──────────────────────────────────────────────────

    private val positionTip: Tip<TextDrawable> by lazy {
        // Built on first use by onShow; unlike the mirror tip, it has no key or show limit set.
        touchHandler.newTip<TextDrawable>()
            .duration(5000)
            .content { TooltipsKt.createDarkLabel(this, R.string.clone_position_tip) }
            .centerInContext(context)
            .build()!!
    }
}
