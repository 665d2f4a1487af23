/*
 * Runs a brush-based retouch tool inside the body-beautify screen. The controller creates a
 * WhitenAdjustPanel session and keeps one WhitenFixState, which the Compose UI shows and the panel
 * reads. When the panel attaches, the controller copies the slider values, mode and color into it
 * and routes later changes back. On confirm, the panel's result is written onto the draw view and
 * recorded on the operate stack. The state is built lazily and dropped when the Compose content
 * leaves.
 */
package com.ralbenex.bodybeautify.controller.whitenfix

import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.helper.CourseHelpFragment
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionRecorder
import unnamed.BaseSession
import unnamed.BeautifyOperateStack
import unnamed.BeautifyPresenter
import unnamed.BeautifyViewsImpl
import unnamed.BeautyFaceFunctionConfirm
import unnamed.BodyTagController
import unnamed.OrgDrawProxyView
import unnamed.PainterSliderState
import unnamed.ProxyViewBounds
import unnamed.WhitenFixState
import unnamed.WhitenFixUI
import unnamed.reportException

open class WhitenFixComposeController(
    binding: FragmentBodyBeautifyBinding,
    drawView: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(
    binding,
    drawView,
    tagController
) {
    /**
     * Null until the state is first built, and set back to null when the Compose content is
     * disposed; callbacks that read it skip their work while it is null.
     */
    private var contentState: WhitenFixState? = null

    override val defaultConfig: ActionRecorder
        get() = BeautyFaceFunctionConfirm.INSTANCE

    override fun getTitle(): String = "修容"

    override fun getForcedAdaptiveUiValues(): Int = 2

    override fun createSession(): WhitenAdjustPanel {
        return WhitenAdjustPanel(proxy, lifecycleOwner)
    }

    /**
     * The state is built with the root view's context, and the `!!` throws if that context is
     * null. Both the UI and onHostAttached call this, so whichever runs first creates the instance
     * the other reuses.
     */
    fun getOrCreateContentState(): WhitenFixState {
        return contentState ?: WhitenFixState(
            rootBinding.root.context!!
        ).also {
            contentState = it
        }
    }

    @Composable
    override fun ControllerContent(adaptiveUiValues: Int) {
        // `remember` keeps one state across recompositions, so listeners bound to it in
        // onHostAttached stay attached.
        val state = remember { getOrCreateContentState() }

        DisposableEffect(state) {
            onDispose {
                // Clearing the field means the next composition or panel attach builds a new state
                // instead of reusing one whose UI is gone.
                contentState = null
            }
        }

        WhitenFixUI(state = state, orientation = adaptiveUiValues)
    }

    override fun onResume() {
    }

    override fun onViewDestroyed() {
        onRelease()
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    fun showHelpFragment(mode: Int) {
        rootBinding.fragment?.start(CourseHelpFragment.newInstance(mode, layoutKey))
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        // The database read runs on IO, and only the visibility change is posted to Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val tast = TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao().getAll().map { it.className }

            withContext(Dispatchers.Main) {
                // The tutorial view is shown only if some stored className equals the title; an
                // empty table or no match hides it.
                bindingHolder.getTutorialView()?.visibility =
                    if (tast.find { it == getTitle() } != null) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Every read calls getOrCreateViewModel, so it returns the cached instance whenever the cache
     * key holds the expected type.
     */
    val store: ProxyViewBounds
        get() = getOrCreateViewModel()

    override fun getOrCreateViewModel(): BeautifyPresenter {
        // One instance per draw view, registered under this class name
        val proxyView = proxy
        val storeKey = BeautifyViewsImpl::class.java.name

        // The draw view's cacheMap holds one BeautifyViewsImpl per view. If the key holds
        // another type, the mismatch is reported and a new instance is returned without replacing
        // the stored entry.
        return if (proxyView.cacheMap.contains(storeKey)) {
            val store = proxyView.cacheMap.get(storeKey)
            if (store is BeautifyViewsImpl) {
                store
            } else {
                reportException(
                    RuntimeException("key{$storeKey} 重复了！ 需要的的是 ${BeautifyViewsImpl::class.java.canonicalName} ,发现的是 $store")
                )
                BeautifyViewsImpl(rootBinding)
            }
        } else {
            BeautifyViewsImpl(rootBinding).also { proxyView.cacheMap.put(0, storeKey, it) }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        contentState?.let { state ->
            state.setEraserEnabled(visible)
            // Hiding the tool while in mode 1, the eraser mode as onModeChange shows, switches it
            // back to mode 0.
            if (!visible && state.mode == 1) {
                state.setMode(0)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The brush editor paints with one finger; the canvas keeps its pinch.
        getCurrentSession()?.handleTouch(event)
        // The event also goes to super, which produces the return value.
        return super.onTouchEvent(event)
    }

    /**
     * Returns null when no session exists or the current session is of another type.
     */
    override fun getCurrentSession(): WhitenAdjustPanel? = super.getCurrentSession() as? WhitenAdjustPanel

    val whitenPanel: WhitenAdjustPanel?
        get() = getCurrentSession()

    override fun onHostAttached(panel: BaseSession?) {
        super.onHostAttached(panel)
        val adjustPanel = panel as? WhitenAdjustPanel ?: return
        val state = getOrCreateContentState()

        // A newly attached panel takes the state's current opacity and size, so the sliders and
        // the brush agree from the start.
        adjustPanel.updateIntensityAndRadius(
            state.opacityParams.value,
            state.sizeParams.value
        )
        state.sizeParams.clearAllListeners()
        bindSeekCallbacks(adjustPanel, state.sizeParams)
        bindSeekCallbacks(adjustPanel, state.activeSizeParams)

        state.opacityParams.clearAllListeners()
        // Intensity is applied only when the drag ends, not while it moves. The lambda reads
        // whitenPanel at that moment; if no panel exists, nothing is set, but the loader is still
        // hidden.
        state.opacityParams.addDragEndListener { pv ->
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch {
                whitenPanel?.setIntensityAsync(pv.getValue())
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
            }
        }

        state.setOnModeChange { target ->
            if (target == 0) {
                // Mode 0 paints with sizeParams, and any other mode uses activeSizeParams, so each
                // mode keeps its own brush width.
                adjustPanel.setStrokeWidth(state.sizeParams.value)
            } else {
                adjustPanel.setStrokeWidth(state.activeSizeParams.value)
            }
            adjustPanel.isEraser = target == 1
        }.setOnColorChange { target ->
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch {
                adjustPanel.setWhitenColor(target)
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
            }
        }
    }

    override fun confirm() {
        val adjustPanel = whitenPanel
        val bitmap = proxy.getCurrentDrawable()
        // The edit is committed only if a panel exists, it has something to undo and the draw view
        // has a bitmap; otherwise super.confirm runs right away.
        if (adjustPanel != null && adjustPanel.canUndo() && bitmap != null) {
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // The pushed entry becomes `current`, and the next line stores the panel's
                    // operation on it.
                    BeautifyOperateStack.getInstance().pushOperate(proxy)
                    BeautifyOperateStack.getInstance().current?.operate = adjustPanel.generateOperate()

                    // The panel renders onto a copy of the current bitmap.
                    val result = adjustPanel.getResult(bitmap.copy())
                    withContext(Dispatchers.Main) {
                        proxy.setDrawable(result)
                    }
                }
                // super.confirm runs only after the new drawable is set.
                super.confirm()
            }.invokeOnCompletion {
                // The loader is hidden when the job completes, fails or is cancelled.
                MessageBus.INSTANCE.hideLoad()
            }
            return
        }
        super.confirm()
    }

    fun bindSeekCallbacks(panel: WhitenAdjustPanel, pv: PainterSliderState) {
        // Clearing first means calling this again for the same slider replaces its listeners
        // instead of adding more.
        pv.clearAllListeners()
        // The slider reports no drag start: the brush preview turns on with the first move the
        // user makes and off when the drag ends.
        pv.addDragEndListener {
            panel.preview = false
            invalidate()
        }
        pv.addOnValueChangedListener { _, value, fromUser ->
            if (fromUser) panel.preview = true
            panel.setStrokeWidth(value)
            invalidate()
        }
    }
}
