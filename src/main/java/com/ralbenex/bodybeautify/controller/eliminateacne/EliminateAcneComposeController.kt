/*
 * Drives the acne-removal panel. A remembered chain of mode and slider state is bound to the
 * current EliminateAcneProcessor session when either the chain is created or a session attaches,
 * and slider drags and mode switches are routed into that session. The chain's autoModeState picks
 * which of two sliders the Compose content shows. Its SmearState load parameter is reset when auto
 * mode is applied and cancelled otherwise, and a loading window is shown while it is active.
 * Confirming renders pending work on the IO dispatcher, records it on the operate stack and sets a
 * new drawable before the base confirm runs.
 */
package com.ralbenex.bodybeautify.controller.eliminateacne

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BalloonBuilder
import unnamed.BeautifyOperateStack
import unnamed.BaseSession
import unnamed.BodyTagController
import unnamed.DensityUtils2
import unnamed.OrgDrawProxyView
import unnamed.PainterSliderState
import unnamed.SmearState
import unnamed.Tip
import unnamed.TextDrawable
import unnamed.EliminateAcne
import unnamed.TooltipsKt
import unnamed.createSliderState
import unnamed.DeleteLoadingWindow
import unnamed.GrantAutoModeDialog
import unnamed.updateWindowOffset

class EliminateAcneComposeController(
    binding: FragmentBodyBeautifyBinding,
    drawProxyView: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(binding, drawProxyView, tagController) {

    /**
     * Set by the composable through setChain and cleared on dispose or view destruction;
     * bindChainToPresenter falls back to it when no chain is passed.
     */
    private var chain: EliminateAcneChain? = null

    @Stable
    data class EliminateAcneChain(
        val autoModeLoadParameter: SmearState = SmearState(),
        val autoModeState: MutableState<Boolean>,
        val manualSliderState: PainterSliderState,
        val autoSliderState: PainterSliderState,
    ) {
        /**
         * Read during composition, so flipping autoModeState recomposes the panel with the other
         * slider.
         */
        val activeSlider: PainterSliderState
            get() = if (autoModeState.value) autoSliderState else manualSliderState
    }

    /**
     * With active true, only cancelIfActive is called and no tip appears; with false, the load
     * parameter is cancelled and the no-face tip is shown, as after a failed restore or a mode
     * change reported by the session.
     */
    private fun setChainActive(chain: EliminateAcneChain, active: Boolean) {
        if (active) {
            chain.autoModeLoadParameter.cancelIfActive()
            return
        }
        chain.autoModeLoadParameter.cancel()
        noFaceTip.show()
    }

    private fun setChain(chain: EliminateAcneChain?) {
        this.chain = chain
        bindChainToPresenter(chain)
    }

    /**
     * Needs both a chain and a session, so it is called from both sides: setChain passes the chain
     * and onHostAttached passes the session. Whichever call comes while the other is missing
     * returns without binding.
     */
    private fun bindChainToPresenter(
        chain: EliminateAcneChain? = this.chain,
        presenter: EliminateAcneProcessor? = getCurrentSession()
    ) {
        if (chain == null || presenter == null) {
            return
        }

        // Copies the session's mode into the UI; a session already in auto mode gets its load
        // parameter reset rather than cancelled.
        updateChainState(chain, presenter.isAutoMode(), applyAutoResult = true)
        // The manual slider's value goes in as the brush radius and the auto slider's as auto
        // intensity, so the session starts from what the sliders show.
        presenter.bindController(
            chain = chain,
            radius = chain.manualSliderState.getValue(),
            autoIntensity = chain.autoSliderState.getValue(),
            onIntensityChanged = {
                setChainActive(chain, true)
            },
            onModeChanged = {
                updateChainState(chain, false, applyAutoResult = false)
                setChainActive(chain, false)
            }
        )
    }

    /**
     * autoMode is always written, but the load parameter is reset only when autoMode and
     * applyAutoResult are both true. For example (true, false) still switches the UI to auto and
     * cancels the load.
     */
    private fun updateChainState(
        chain: EliminateAcneChain,
        autoMode: Boolean,
        applyAutoResult: Boolean
    ) {
        chain.autoModeState.value = autoMode
        if (autoMode && applyAutoResult) {
            loadChainParameters(chain)
            return
        }
        chain.autoModeLoadParameter.cancel()
    }

    /**
     * Called only from updateChainState on the auto path; the window offset from the proxy is
     * applied before reset.
     */
    private fun loadChainParameters(chain: EliminateAcneChain) {
        updateWindowOffset(chain.autoModeLoadParameter, proxy)
        chain.autoModeLoadParameter.reset()
    }

    private fun applyAutoMode(
        enabled: Boolean,
        chain: EliminateAcneChain,
        pendingAuto: MutableState<(() -> Unit)?>
    ) {
        // With no session the switch is ignored, and choosing the mode already shown returns
        // early, so repeated taps do nothing.
        val presenter = getCurrentSession() ?: return
        if (chain.autoModeState.value == enabled) {
            return
        }

        // updated becomes true only if onConfirm runs before onLoadingChanged in this call.
        // onLoadingChanged then passes it as applyAutoResult, so the load parameter is reset only after a
        // permission request. Otherwise it is cancelled.
        var updated = false
        // onRestoreComplete only cancels an active load, while onRestoreFailed cancels and shows
        // the no-face tip through setChainActive.
        presenter.setAuto(
            enabled = enabled,
            onLoadingChanged = { autoMode ->
                updateChainState(chain, autoMode, updated)
            },
            onConfirm = {
                updated = true
                pendingAuto.value = it
            },
            onRestoreComplete = {
                setChainActive(chain, true)
            },
            onRestoreFailed = {
                setChainActive(chain, false)
            }
        )
    }

    @Composable
    private fun rememberEliminateAcneChain(): EliminateAcneChain {
        // remember keeps one chain across recompositions, so mode and slider positions survive;
        // the chain starts in auto mode.
        val chain = remember {
            // The manual slider uses 1f..100f for both ranges with 25f. The auto slider pairs
            // 0f..1f with 0f..100f, so its 0.5f default sits with a linear value of 50f, half of
            // each range.
            EliminateAcneChain(
                autoModeState = mutableStateOf(true),
                manualSliderState = createSliderState(
                    1f..100f,
                    1f..100f,
                    25f,
                    0f,
                    16.dp,
                    3.dp,
                    2.5.dp,
                    enabled = true
                ).withLinearValue(25f),
                autoSliderState = createSliderState(
                    0f..1f,
                    0f..100f,
                    0.5f,
                    0f,
                    16.dp,
                    3.dp,
                    2.5.dp,
                    enabled = true
                ).withLinearValue(50f)
            )
        }
        // Keyed on the chain, so it runs once per remembered chain; onDispose drops the chain so a
        // later session is not bound to a composition that is gone.
        DisposableEffect(chain) {
            setChain(chain)
            onDispose {
                setChain(null)
            }
        }
        return chain
    }

    @Composable
    override fun ControllerContent(index: Int) {
        val chain = rememberEliminateAcneChain()
        val autoMode = chain.autoModeState
        // Holds the action passed through onConfirm in applyAutoMode; GrantAutoModeDialog is given
        // this state.
        val pendingAuto = remember { mutableStateOf<(() -> Unit)?>(null) }
        val activeSlider = chain.activeSlider

        EliminateAcne(
            windowMode = index,
            isAuto = autoMode.value,
            onModeChange = { enabled ->
                applyAutoMode(enabled, chain, pendingAuto)
            },
            sliderState = activeSlider,
            onStartDrag = {
                getCurrentSession()?.restoreAutoIntensity()
                invalidate()
            },
            onEndDrag = {
                getCurrentSession()?.commitAutoIntensity()
                if (autoMode.value) {
                    // After a drag in auto mode, enable(true) re-checks the primary button against
                    // the session's pending changes.
                    resetAutoMode()
                }
                invalidate()
            },
            onValueChange = { value, fromUser ->
                if (fromUser) {
                    // Only user drags reach the session, and programmatic value changes are
                    // skipped. Auto mode sends the value as intensity, manual mode as stroke
                    // width.
                    if (autoMode.value) {
                        getCurrentSession()?.setAutoIntensity(value)
                    } else {
                        getCurrentSession()?.applyStrokeWidth(value)
                    }
                    invalidate()
                }
            }
        )

        GrantAutoModeDialog(pendingAuto)
        // The loading window is composed only while the load parameter is active.
        if (chain.autoModeLoadParameter.isActive()) {
            DeleteLoadingWindow(chain.autoModeLoadParameter)
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        releaseBindings()
    }

    /** The panel's view is gone: its slider chain is dropped, so a later session is not bound to it. */
    private fun releaseBindings() {
        setChain(null)
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        // Sticker class names are read on IO, and the tutorial button is shown only if the title
        // is among them; the visibility change is made back on Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val dao = TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao()
            val allKeywords = dao.getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.visibility =
                    if (allKeywords.contains(getTitle())) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * With nothing pending or no drawable, confirm at once. Otherwise super.confirm() is deferred
     * until the render is recorded and shown.
     */
    override fun confirm() {
        val presenter = getCurrentSession()
        val drawable = proxy.getCurrentDrawable()
        if (presenter == null || !presenter.hasPendingChanges() || drawable == null) {
            super.confirm()
            return
        }
        // invokeOnCompletion hides this overlay whether the coroutine completes, fails or is
        // cancelled.
        MessageBus.INSTANCE.showLoad(null, true)

        // Render the result off the main thread, record it, then leave with the new drawable.
        lifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // pushOperate runs before buildRenderResult, and the result is stored on the
                // stack's current entry after returning to the main dispatcher.
                BeautifyOperateStack.getInstance().pushOperate(proxy)
                presenter.buildRenderResult()
            }
            BeautifyOperateStack.getInstance().current?.operate = result
            // The drawable shown comes from getAutoResult, not from the render result.
            val finalBitmap = presenter.getAutoResult()
            proxy.setDrawable(finalBitmap)
            super.confirm()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * The same title is the tutorial sign and the keyword matched in setupComposeContent.
     */
    override fun getTitle(): String = "\u795b\u6591\u795b\u75d8"

    override fun showTutorial() {
        super.showTutorial()

        rootBinding.fragment?.start(
            TutorialDetailFragment.newInstance(
                sign = getTitle()
            )
        )
    }

    fun getStubIdOffset(): Int = 0

    override fun onStop() {
        super.onStop()
        // Keeps the no-face tip from staying up after the panel stops.
        noFaceTip.hide()
    }

    /**
     * Any other session type yields null, so callers treat it as having no session.
     */
    override fun getCurrentSession(): EliminateAcneProcessor? = super.getCurrentSession() as? EliminateAcneProcessor

    override fun createSession(): EliminateAcneProcessor {
        return EliminateAcneProcessor(proxy, lifecycleOwner.lifecycleScope)
    }

    override val layoutKey: Int
        get() = adaptiveSource.getLayoutKey()

    fun resetAutoMode() {
        enable(true)
    }

    // Only enabled while the session has pending changes.
    fun enable(enabledResult: Boolean) {
        val presenter = getCurrentSession() ?: return
        // The button is selected only when asked and the session has pending changes, so
        // enable(true) with nothing pending still deselects it.
        setPrimarySelected(enabledResult && presenter.hasPendingChanges())
    }

    override fun onHostAttached(presenter: BaseSession?) {
        super.onHostAttached(presenter)
        // Only an EliminateAcneProcessor goes on to observe painter state and bind the chain.
        val instance = presenter as? EliminateAcneProcessor ?: return
        // The head's undo and redo buttons follow the session's history.
        instance.getPainter().let { observeStateChanges(it.getEnabledState(), it.getVisibleState()) }
        bindChainToPresenter(presenter = instance)
    }

    // Undo (the head's next button) and redo (its select button) step the session's history.
    override fun onSecondaryAction() {
        // Launched in the lifecycle scope, so it is cancelled with the owner.
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.undo() }
    }

    override fun onContentReady() {
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.redo() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Tips from the balloon builder are drawn over the canvas after the base content.
        noFaceTipBuilder.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The manual brush paints with one-finger drags; the canvas keeps its pinch.
        getCurrentSession()?.let { dispatchDrag(it, event) }
        // The base handler still receives every event, and its result is what is returned.
        return super.onTouchEvent(event)
    }

    private val noFaceTipBuilder: BalloonBuilder by lazy {
        // Created on first use, either by onDraw or when noFaceTip is built.
        TooltipsKt.attachBalloon(this)
    }

    private val noFaceTip: Tip<TextDrawable> by lazy {
        // Tagged with key "noFace" and a 3000L duration; build()!! throws if the builder returns
        // null.
        noFaceTipBuilder.newTip<TextDrawable>()
            .key("noFace")
            .duration(3000L)
            // The tip sits centred 8dp below the top edge: at density 2 with a 40px drawable,
            // centerY = 16 + 20 = 36, so its top is at 16px.
            .centerInContext(getHostContext())
            .content {
                TooltipsKt.createDarkLabel(this@EliminateAcneComposeController, R.string.eliminate_acne_apply_auto_fail_des)
            }
            .build()!!
    }
}
