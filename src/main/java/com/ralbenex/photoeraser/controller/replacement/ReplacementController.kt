/*
 * Plugs a replacement editing tool into the photo eraser host by creating a ReplacementView
 * session bound to a shared ReplacementAdjustments state, showing a timed tip balloon, and sending
 * touches and panel items to that session. Panel items arrive through matches, which dismisses the
 * tip when needed, calls the session method for the item's type and then executes the item. submit
 * exports the edit from a copy of the current drawable and, when
 * ImageCacheManager.isLargerThanImage reports true, from the HD image too, before calling the base
 * submit. onDestroyView closes the state and drops it, so a later getReplacementState call builds
 * a new one.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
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
import kotlinx.coroutines.launch
import unnamed.BalloonBuilder
import unnamed.BaseSession
import unnamed.CacheBitmapResolver
import unnamed.DensityUtils
import unnamed.ItemModel2
import unnamed.Matcher2
import unnamed.SliderStroke
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.ReplacementUI
import unnamed.TextDrawable
import unnamed.Tip
import unnamed.WithNoRippleIndication
import unnamed.consumeOtherPointers
import unnamed.TooltipsKt

/**
 * 替换功能主控制器
 * 负责管理子视图、数据加载与结果保存
 */
class ReplacementController(
    photoEraserController: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawView: OrgDrawProxyView
) : ComposeController(photoEraserController, binding, drawView), Matcher2 {

    /**
     * Created on demand by getReplacementState and shared by the session and the Compose panel;
     * onDestroyView closes it and sets it back to null.
     */
    private var replacementState: ReplacementAdjustments? = null
    /**
     * Built on first access through stable1, so whichever of onShow, onDraw, onUserInteraction,
     * matches or the tip runs first creates the balloon.
     */
    private val stable0: BalloonBuilder by lazy { createBalloon() }
    /**
     * Nullable because the tip builder's build result is nullable; it is built once, on the first
     * read of tip.
     */
    private val pres: Tip<TextDrawable>? by lazy { createTip() }

    private val stable1: BalloonBuilder
        get() = stable0

    val tip: Tip<TextDrawable>?
        get() = pres

    private fun createBalloon(): BalloonBuilder = TooltipsKt.attachBalloon(this)

    private fun createTipText(): TextDrawable = TooltipsKt.createDarkLabel(this, R.string.replacement_tip)

    private fun onCommitted() {
        updateChangeState(false)
    }

    /**
     * The tip stays up for 5000 ms, takes its text from createTipText and is placed by positionTip
     * whenever it is laid out.
     */
    private fun createTip(): Tip<TextDrawable>? = stable1.newTip<TextDrawable>()
        .duration(5000L)
        .content { createTipText() }
        .layout { drawable, width, height ->
            this@ReplacementController.positionTip(
                drawable,
                width,
                height
            )
        }
        .build()

    private fun onCloseRequested() {
        onContentChanged()
    }

    fun getReplacementState(): ReplacementAdjustments {
        // 如果已经创建过状态，直接返回
        if (replacementState == null) {
            // The state receives this controller, so panel actions it produces can reach matches.
            replacementState = ReplacementAdjustments(this)
        }
        return replacementState!!
    }

    override fun onHide() {
        super.onHide()
        // 重置可见性状态
        getReplacementState().getVisibilityState().value = false
    }


    override fun onShow() {
        super.onShow()
        // Showing the tool again hides any tip still on screen.
        stable1.dismiss()
        // The flag is raised only when there are changes, and onHide clears it again.
        if (hasChanges()) getReplacementState().getVisibilityState().value = true
    }

    override fun showCourseHelp(i: Int) {
        // 获取当前Fragment
        val fragment = getPageFragment()
        fragment?.start(CourseHelpFragment.newInstance(i, R.string.label_function_replacement))
    }

    override fun onPause() {
        super.onPause()
        // The panel is hidden on pause, so it comes back closed.
        getReplacementState().setPanelVisible(false)
    }


    /** The tool's session: the replacement editing layer over the canvas. */
    fun currentView(): ReplacementView? = getCurrentSession() as? ReplacementView


    override fun createSession(): BaseSession {
        // The session's close callback goes to onCloseRequested, which refreshes the confirm
        // button; attach binds the shared state to the new view.
        return ReplacementView(context, getDrawProxyView(), lifecycleOwner) {
            onCloseRequested()
        }.attach(getReplacementState())
    }

    /** Whether the layer holds an edit not yet saved. */
    private fun hasChanges(): Boolean = currentView()?.hasChanges() == true

    private fun positionTip(drawable: TextDrawable, width: Int, height: Int) {
        // Centers the tip horizontally and puts its top edge 8 dp below the top, e.g. width 1080,
        // 8 dp = 24 px and intrinsic height 60 give a center at (540, 54).
        drawable.centerAt(width / 2, DensityUtils.dp(context, 8.0f) + drawable.intrinsicHeight / 2)
    }


    override fun onViewCreated() {
        super.onViewCreated()
        // Created tips are shown as soon as the view exists.
        tip?.show()
    }

    fun onRefresh() {

    }

    fun direction(): Int {
        // Gives -1 for a right-to-left layout and 1 otherwise, a sign for horizontal directions.
        return if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
    }

    override fun submit() {
        val d = getDrawProxyView().getCurrentDrawable()
        val replacementView = currentView()
        // With no session, no edit or no current drawable there is nothing to export, so the base
        // submit runs at once and no loading overlay is shown.
        if (replacementView == null || !replacementView.hasChanges() || d == null) {
            super.submit()
            return
        }
        // The overlay is hidden in invokeOnCompletion, so it goes away whether the coroutine
        // completes, fails or is cancelled.
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                // Queued pipeline work is run first so the export includes every pending edit.
                replacementView.pipeline.runPendingTasks()

                // 1) 处理预览：先根据当前编辑结果生成预览图
                val dry = replacementView.exportImage(d.copy()) ?: return@loadAndSaveHdAsync null

                val cacheKey0 = CacheBitmapResolver.getCacheKey(dry) ?: return@loadAndSaveHdAsync null

                // 2) 没有高清图时，直接使用预览结果
                if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    getDrawProxyView().setDrawable(dry)
                    // Only the preview key is recorded when there is no larger image.
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(cacheKey0)
                }

                // 3) 有高清图：生成高清结果并更新缓存
                val hd = it.loadHdImage() ?: return@loadAndSaveHdAsync null
                val hdDry = replacementView.exportImage(hd) ?: return@loadAndSaveHdAsync null
                val hdKey = CacheBitmapResolver.getCacheKey(hdDry) ?: return@loadAndSaveHdAsync null
                // The HD result is put in the preview cache under its own key.
                ImageCacheManager.getInstance().putPreview(hdKey, hdDry)

                getDrawProxyView().setDrawable(dry)
                // The bean carries the HD key first and the preview key second, while the canvas
                // shows the preview-sized result.
                return@loadAndSaveHdAsync DrawRenderStack.CacheBean(hdKey, cacheKey0)
            }
            // Runs inside the coroutine after the cache call returns.
            super.submit()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }


    fun menuType(): Int {
        return 4
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // 释放资源
        replacementState?.close()
        // Clearing the reference makes the next getReplacementState build a fresh state.
        replacementState = null
    }

    // The view takes the canvas' draw matrix over when it is made and gives it back on release.
    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)
        // Once a session is attached, the proxy view recomputes its draw size.
        getDrawProxyView().updateDrawSize()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The balloon is drawn after the base drawing, so it sits on top.
        stable1.draw(canvas)
    }

    @Composable
    override fun ControllerContent(seed: Int) {
        WithNoRippleIndication {
            // 创建状态控制类
            val state = remember { this@ReplacementController.getReplacementState() }

            ReplacementUI(
                Modifier.consumeOtherPointers(),
                state,
                seed
            )

            // 组件销毁时释放资源
            DisposableEffect(state) {
                onDispose {
                    // The state is closed when this content leaves composition, apart from the
                    // close in onDestroyView.
                    state.close()
                }
            }
        }
    }

    override fun getTitle(): String {
        return "替换消除"
    }

    fun featureType(): Int {
        return 13
    }


    fun onUserInteraction() {
        stable1.dismiss()
    }

    /** The layer takes its gestures first (region strokes, moving the regions), the canvas the rest. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each new gesture dismisses the tip.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) onUserInteraction()
        val view = currentView()
        // Events the layer does not consume fall through to the base handling.
        if (view != null && view.onTouchConsumed(event)) return true
        return super.onTouchEvent(event)
    }

    override fun matches(y: ItemModel2): Boolean {
        val z = y is SliderStroke
        // The tip is dismissed for every item except a slider change in a phase other than 0.
        if (!z || (y as SliderStroke).getIndex() == 0) {
            stable1.dismiss()
        }
        if (z) {
            // The slider's index, stroke state and current curve value are passed to the layer.
            currentView()?.onSliderChanged(
                (y as SliderStroke).getIndex(),
                y.getStrokeState(),
                y.getCurve().value
            )
        } else if (y is ReplacementAdjustments.ToggleHardnessAction) {
            currentView()?.setInteractive(y.enabled)
        } else if (y is ReplacementAdjustments.DismissAlphaAction) {
            // After the commit, onCommitted refreshes the confirm button.
            currentView()?.commit { onCommitted() }
        } else if (y is ReplacementAdjustments.DismissHardnessAction) {
            currentView()?.applyReplacement()
        } else if (y is ReplacementAdjustments.ToggleMirrorAction) {
            currentView()?.setMirrored(y.mirrored)
        } else if (y is ReplacementAdjustments.CancelEffectAction) {
            // Undo is launched on the lifecycle scope rather than run inline.
            lifecycleOwner.lifecycleScope.launch { currentView()?.undo() }
        }
        // Every item is then run and reported as matched, including types with no branch here.
        y.execute()
        return true
    }


    fun usesComposePanel(): Boolean {
        return true
    }

    fun updateChangeState(z: Boolean) {
        // The button is enabled only while the layer holds an unsaved edit.
        setConfirmEnabled(hasChanges())
    }

    fun onContentChanged() {
        // The apply button follows whether the layer holds an edit.
        setConfirmEnabled(hasChanges())
    }
}
