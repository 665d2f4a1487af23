/*
 * Runs the photo editor's adjust tool: global sliders, presets, HSL colour ranges and a localized
 * (masked) adjustment mode, all previewed through a GL surface over the photo. Edits land in
 * adjustParams and the GL renderer, and each recorded change first pushes an AdjustmentSnapshot
 * onto undoStack. Undo and redo swap snapshots through currentSnapshot and write them back into
 * the parameters, the renderer and the localized state. setupGlView must run before rendering,
 * since most renderer calls are null-safe and do nothing without it. On confirm, tryUnlock renders
 * the GL output into the content, and onUnlocked records an AdjustOperation; onDisplayHide tears
 * everything down.
 */
package unnamed

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.newphotofix.ui.controller.adjust.AdjustGuideState
import com.ralbenex.newphotofix.ui.controller.adjust.LocalizedAdjustmentState
import com.ralbenex.newphotofix.ui.opengl.ImageGlSurfaceView
import com.ralbenex.tutorial.TutorialDetailFragment
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdjustController : StatefulFragment(),
    PhotoFixView.Listener, ImageFixActions {
    /**
     * Set and cleared through bindGuideState, and dismissed when the tool is hidden.
     */
    private var guideState: AdjustGuideState? = null

    /**
     * GL 视图就绪后置为 true，此后不再绘制原图
     */
    private var delayedRedraw = false

    /**
     * Created on demand by ensurePresetsFactory and dropped in onDisplayHide, so every use is
     * null-safe.
     */
    private var presetsFactory: PresetsFactory? = null
    /**
     * Assigned in setupGlView and nulled in releaseGlView; while null, renders, slider changes and
     * the unlock render are skipped.
     */
    private var glRenderer: AdjustRenderDelegate? = null

    /**
     * Entries are nullable because redo pushes currentSnapshot as it stands.
     */
    private val undoStack: Stack<AdjustmentSnapshot?> = Stack()
    /**
     * Emptied by every pushSnapshot, since a new change starts a new branch of history.
     */
    private val redoStack: Stack<AdjustmentSnapshot?> = Stack()
    private var adjustParams : PresetRepository = PresetRepository()
    /**
     * Compose state, true while the localized adjustment mode is open; read through
     * isAdjustModeActive.
     */
    private val adjustModeState = mutableStateOf(false)

    /**
     * 进入局部调整时的模式，退出时回传给监听器
     */
    private var selectedMode = 1
    /**
     * Kept within 0..4 by onSelectionChanged, with 1 as the fallback.
     */
    private var tabIndex = 1
    private var tabIndexUpdater: ((Int) -> Unit)? = null
    private var localizedState: LocalizedAdjustmentState? = null
    /**
     * Drawn after the content in drawOverlay and given every size change; ensureLocalizedState
     * installs the localized state here.
     */
    private var overlayDrawer: ListenerCanvasView.ViewCallback? = null

    /**
     * 调整模式变化监听函数
     */
    private var adjustModeListener: ((id: Int)->Unit)? = null

    // 上次同步的矩阵版本，用于判断矩阵是否变化
    private var lastMatrixHash = 0L

    /**
     * Written only by updateChangeFlag, which also mirrors it into the confirm flag.
     */
    private var hasPendingChange = false

    private val isPendingChange: Boolean
        get() = hasPendingChange

    override fun onInitialized() {
        super.onInitialized()
        // Does nothing if the binding is not available yet.
        setupGlView()
    }

    // ────────────────────────────────────────────────────────────────────────
    // region 生命周期

    override fun onDisplayHide() {
        super.onDisplayHide()
        guideState?.dismiss()
        // Parameters and both history stacks are cleared, so a later show starts with no history.
        adjustParams.reset()
        undoStack.clear()
        redoStack.clear()
        setFlagA(false)
        setFlagB(false)
        setConfirmEnabled(false)
        currentSnapshot = null
        presetsFactory?.reset()
        presetsFactory = null
        localizedState = null
        adjustModeListener = null
        // Runs before copyMatrix and before the overlay is removed; releasing also resets
        // delayedRedraw, so the original is drawn again.
        releaseGlView()
        getImageFixContent().copyMatrix()
        setOverlayDrawer(null)
    }

    /**
     * Unlike onDisplayHide, this keeps the GL view, the preset factory and the localized state,
     * and only returns them to their empty state.
     */
    fun onStateReset(initial: Boolean) {
        currentSnapshot = null
        adjustParams.reset()
        presetsFactory?.selectPresetByName(null)
        presetsFactory?.setLoading(false)
        localizedState?.resetState()
        glRenderer?.reset()
        undoStack.clear()
        redoStack.clear()
    }

    override fun onSizeChanged(w: Int, h: Int) {
        super<PhotoFixView.Listener>.onSizeChanged(w, h)
        // The overlay needs the canvas size to place its shapes.
        overlayDrawer?.onSizeChanged(w, h)
    }

    override fun onUnlocked() {
        super.onUnlocked()
        // Built before releaseGlView, because releasing nulls glRenderer and buildSnapshot reads
        // the renderer-backed state.
        val currentSnapshot = buildSnapshot()
        // Uniform values are kept only when a mask mode is set; mode is 0 whenever there is no
        // localized state, so a global-only edit records a null matrix.
        val tempMatrix = if (currentSnapshot.mode == 0) null else glRenderer?.renderer?.getUniformValues()
        releaseGlView()

        Logger3.debug("dev", "Adjust onConfirm")
        withLogContext {
            Logger3.info(TAG, "onConfirm", currentSnapshot, currentSnapshot.maskKey)
        }

        // The snapshot and matrix are appended to the shared operation list.
        ImageFixDelegate.operations.add(AdjustOperation(currentSnapshot, tempMatrix))
    }
    // endregion

    // ────────────────────────────────────────────────────────────────────────
    // region Toolbox 回调

    override fun canUndo() = undoStack.isNotEmpty()
    /**
     * Checks the redo stack; canRedo below reports the localized mode instead.
     */
    override fun canRedo2() = redoStack.isNotEmpty()

    // The top bar (ImageFixActions): undo and redo walk the adjust history, compare shows the
    // original, help is the tutorial; no reset button. In the local adjustment the bar shows only
    // cancel and submit.
    override fun onPause() = undo()

    /**
     * Top bar redo.
     */
    override fun onStart() = redo()

    /**
     * Top bar help.
     */
    override fun onDestroyed() = showTutorial()

    override fun onFinish(vibrate: Boolean) {}

    /**
     * The vibrate flag also serves as the press state: true shows the original, false shows the
     * edit again. It is ignored while busy.
     */
    override fun onExit(vibrate: Boolean) {
        if (isBusy()) return
        if (vibrate) Haptics.vibrate(100L)
        getImageFixContent().setShowOriginal(vibrate)
        invalidate()
    }

    /**
     * Flag C is the confirm flag set by setConfirmEnabled.
     */
    override fun hasClipContent(): Boolean = isFlagC()

    /**
     * Flag D is set to "undo or redo available" after every history change.
     */
    override fun hasNoUndo(): Boolean = isFlagD()

    override val isUndoEnabled: Boolean get() = false

    override val isLocked: Boolean get() = true

    override val isPreviewing: Boolean get() = false

    /**
     * Does not look at the redo stack; see canRedo2.
     */
    override fun canRedo(): Boolean = isAdjustModeActive()

    // Applied when a change is pending; applying goes through tryUnlock, so the unlock check stays.
    override fun isItemApplied(): Boolean = checkChanged()

    override fun applyItem() {
        // tryUnlock always returns true, so its result is not needed here.
        tryUnlock()
    }

    private fun requestRedraw() {
        // The GL view re-renders the adjusted image, and invalidate redraws the overlay and the
        // original on the canvas.
        glRenderer?.requestRender()
        invalidate()
    }

    /** The confirm state: flag C, the "changed" flag of the top bar. */
    private fun setConfirmEnabled(enabled: Boolean) = setFlagC(enabled)

    fun checkChanged(): Boolean {
        // Also updates the confirm flag as a side effect. With no preset factory, this counts as
        // no change.
        updateChangeFlag(presetsFactory?.isAnyAdjusted() == true)
        return isPendingChange
    }

    fun isAdjustMode() = isAdjustModeActive()
    fun supportsSave() = true
    fun supportsCompare() = true
    /**
     * Gestures are allowed until the GL surface has settled, and again while busy.
     */
    override fun isGestureEnabled() = !delayedRedraw || isBusy()
    /**
     * Returns -1 while refreshEnableState reports processing, otherwise 1.
     */
    override fun getUnlockState() = if (isProcessing()) -1 else 1

    override fun getPendingIds(): IntArray = intArrayOf(1)

    /**
     * The same key is the tutorial's baseSign in showTutorial.
     */
    override fun getSavedKey() = "调整"

    override fun showTutorial() {
        getBinding()?.imageFixFragment?.start(TutorialDetailFragment.newInstance(baseSign = getSavedKey()))
    }

    override suspend fun unlockSuspendStep() {
        super.unlockSuspendStep()
        MessageBus.INSTANCE.showLoad(null, false)

        // Both !! turn a missing renderer or a null bitmap into a failure caught by runCatching.
        val result = runCatching { glRenderer!!.renderBitmap()!! }
        if (result.exceptionOrNull() != null) {
            // A failed render leaves the tool instead of unlocking; the loading indicator is still
            // hidden below.
            onExitRequested()
        }
        // The rendered bitmap replaces the editor content before the unlock goes on.
        result.onSuccess { bitmap -> getImageFixContent().setContent(bitmap) }
        MessageBus.INSTANCE.hideLoad()
    }

    fun undo() {
        // Ignored with an empty stack, while loading or while busy.
        if (!canUndo() || isLoading() || isBusy()) return
        activityScope.launch {
            Haptics.vibrate(100L)
            withLogContext {
                Logger3.debug(
                    TAG,
                    "undo: before undo, undoState=${isFlagA()}, redoState=${isFlagB()}, compareState=${isFlagD()}",
                    currentSnapshot
                )
            }
            // 当前快照为空时先生成一份再放入重做栈
            val current = currentSnapshot
            // Example: applying a preset pushes S0 and clears currentSnapshot, so undo pushes the
            // live state S1 to redo and makes S0 current; redo then pushes S0 back and restores
            // S1.
            if (current != null) {
                redoStack.add(current)
                currentSnapshot = undoStack.pop()
            } else {
                // currentSnapshot is null right after pushSnapshot, so the live state is captured
                // here, or redo could not return to it.
                redoStack.add(buildSnapshot())
                currentSnapshot = undoStack.pop()
            }
            withLogContext {
                Logger3.debug(
                    TAG,
                    "undo: after undo, undoState=${isFlagA()}, redoState=${isFlagB()}, compareState=${isFlagD()}",
                    currentSnapshot
                )
            }
            // Parameters are reset first, so a snapshot without adjustData leaves all sliders at
            // their defaults.
            applyPresetParams(adjustParams, currentSnapshot?.adjustData)
            glRenderer?.applyAdjustBundle(currentSnapshot)
            localizedState?.applyConfig(currentSnapshot)
            // The factory's loading flag follows the localized state's readiness, which
            // updateChangeFlag then treats as a pending change.
            localizedState?.let { state -> presetsFactory?.setLoading(state.isReady()) }
            withLogContext {
                Logger3.debug("localizedAdjustmentState:${localizedState?.isReady()}", buildSnapshot())
            }
            // The flags are recomputed from the stacks after the pop.
            setFlagA(canUndo())
            setFlagB(canRedo2())
            setConfirmEnabled(checkChanged())
            setFlagD(isFlagA() || isFlagB())
            withLogContext {
                Logger3.debug(
                    TAG,
                    "undo: undoState=${isFlagA()}, redoState=${isFlagB()}, compareState=${isFlagD()}",
                    currentSnapshot,
                    currentSnapshot?.maskKey
                )
            }
            // Updates the processing state that getUnlockState and tryUnlock read.
            refreshEnableState()
            requestRedraw()
        }
    }

    fun redo() {
        if (!canRedo2() || isLoading() || isBusy()) return
        // Vibrates before launching, whereas undo vibrates inside the coroutine.
        Haptics.vibrate(100L)
        activityScope.launch {
            undoStack.add(currentSnapshot)
            currentSnapshot = redoStack.pop()
            applyPresetParams(adjustParams, currentSnapshot?.adjustData)
            glRenderer?.applyAdjustBundle(currentSnapshot)
            localizedState?.applyConfig(currentSnapshot)
            localizedState?.let { state -> presetsFactory?.setLoading(state.isReady()) }
            withLogContext {
                Logger3.debug("localizedAdjustmentState:${localizedState?.isReady()}", buildSnapshot())
            }
            setFlagA(canUndo())
            setFlagB(canRedo2())
            setConfirmEnabled(checkChanged())
            setFlagD(isFlagA() || isFlagB())
            refreshEnableState()
            requestRedraw()
        }
    }

    /**
     * Always returns true. In the localized mode it commits the local edits instead of confirming
     * the whole tool.
     */
    override fun tryUnlock(): Boolean {
        val renderer = glRenderer
        if (isLoading() || isBusy()) return true
        if (isAdjustModeActive()) {
            // 局部调整模式退出时由 exit 决定是否应用修改 (传递 true)
            exitAdjust(apply = true)
            return true
        }
        // Recomputed here so a slider change made since the last check is seen.
        updateChangeFlag(presetsFactory?.isAnyAdjusted() == true)
        if (isPendingChange && renderer != null) {
            // If processing and still locked, the unlock check renders the result once it passes.
            // Otherwise render the result into the content first, then unlock.
            if (refreshEnableState() && UnlockHelper.checkUnlockByTypeNoActivity(getUnlockId(), false)) {
                // Both checks passed, so the base unlock runs without rendering first.
                super.tryUnlock()
            } else {
                activityScope.launch {
                    // Renders the GL output into the content, then unlocks.
                    unlockSuspendStep()
                    super.tryUnlock()
                }
            }
        } else {
            // No change, or no renderer: the tool is left without recording an operation.
            onExitRequested()
        }
        return true
    }

    override fun onExitRequested() {
        val localizedState = localizedState
        if (isLoading() || isBusy()) return

        // In the localized mode, leaving closes only that mode, not the tool.
        if (isAdjustModeActive() && localizedState != null) {
            if (localizedState.isStateChanged()) {
                // With unsaved local changes, confirming the dialog discards them through
                // exitAdjust(false).
                localizedState.showAbandonDialog(getBinding()?.root?.context) { exitAdjustMode() }
                return
            }
            exitAdjust(false)

            return
        }
        // The GL view is released before the base exit.
        releaseGlView()
        super.onExitRequested()
    }

    override fun onSelectionChanged(integer: Int?) {
        // Values outside 0..4 and null fall back to 1: 3 stays 3, 7 becomes 1.
        tabIndex = if (integer in 0..4) integer ?: 1 else 1
        tabIndexUpdater?.invoke(tabIndex)
    }

    override fun isTouchEnabled(): Boolean {
        return super<PhotoFixView.Listener>.isTouchEnabled()
    }

    override fun canZoom(): Boolean {
        return super<PhotoFixView.Listener>.canZoom()
    }

    fun setLoadingChanged(isLoading: Boolean) {
        // Ignored while loading; otherwise the value drives the busy flag, with a vibration when
        // it turns on.
        if (this.isLoading()) return
        setBusy(isLoading)
        if (isLoading) Haptics.vibrate(100)
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas) {
        // Runs on every draw, but only pushes the transform to the GL view when its version has
        // changed.
        syncImageMatrix()
        // The original bitmap is drawn under the GL view until delayedRedraw turns true, which
        // happens 200 ms after the surface is ready. While busy, it is drawn again on top.
        // Compare (the top bar's onExit) shows the original over the GL output too.
        if (!delayedRedraw || isBusy() || getImageFixContent().isShowOriginal()) {
            getImageFixContent().drawContent(canvas)
        }
        // Drawn last, so the overlay sits above the original.
        overlayDrawer?.drawContent(canvas)

    }

    override fun handleGesture(event: MotionEvent): Boolean {
        // All touches go to the localized state; without it, nothing is consumed.
        return localizedState?.onTouchEvent(event) ?: false

    }

    override fun allowsPan(): Boolean = true

    fun consumeTouch(event: MotionEvent) = true

    fun pushCurrentSnapshot() {
        // Records the state before a change, so undo can return to it.
        pushSnapshot(buildSnapshot())
    }

    // endregion

    private fun exitAdjustMode() {
        exitAdjust(apply = false)
    }

    fun exitAdjust(apply: Boolean) {
        // Does nothing outside the localized mode.
        if (!isAdjustModeActive()) return
        setAdjustModeState(false)
        // The listener gets the mode stored by enterAdjustMode.
        adjustModeListener?.invoke(selectedMode)
        if (adjustModeListener == null) {
            Logger3.warn(TAG, "adjustModeChangeHandle is null")
        }
        localizedState?.updateEnabled(false)
        // Without a localized state, the mode is left without a loading indicator or any restore.
        val state = localizedState ?: return
        MessageBus.INSTANCE.showLoad(null, false)
        // Unconfined starts the block right away on the calling thread, up to its first
        // suspension.
        activityScope.launch(Dispatchers.Unconfined) {
            if (!apply) {
                // Cancelling restores the state saved on entry, and records no history.
                state.restoreState()
                return@launch
            }
            val vData = state.resolveMaskKey()
            val data = state.buildAdjustData()
            // The last state the localized state holds, compared below with the current mask and
            // data.
            val lastShapeState = state.getLastState()
            val oldKey = lastShapeState?.maskKey
            val oldProState = lastShapeState?.bean
            val oldSelector = lastShapeState?.selectorData
            val oldMode = lastShapeState?.maskMode
            val oldShapes = lastShapeState?.shapesData
            withLogContext {
                Logger3.info(
                    TAG,
                    "endLocalizedAdjustment: apply=$apply, maskKey=$vData, data=$data, oldMaskKey=$oldKey, oldData=$oldProState",
                    vData == oldKey,
                    data == oldProState
                )
            }

            // Mask key and local data are unchanged, so only the selector is restored and no
            // history entry is made.
            if (vData == oldKey && data == oldProState) {
                withLogContext {
                    Logger3.info(TAG, "恢复SelectorData", oldSelector)
                }
                state.applySelectorData(oldSelector)
                Logger3.warn(TAG, "局部调整数据没有变化，不需要更新")
            } else {
                ConfirmFunctionAction.trackConfirm("PhotoEditFixFunctionConfirm", "修图", "调整-局部调色")
                val current = buildSnapshot()
                // The pushed entry combines the current global state with the earlier local
                // fields, so undo returns to the local state from before this session. maskKey
                // takes oldKey even when it is null, while the other fields fall back to the
                // current values.
                val snapshot = current.copy(
                    localData = oldProState ?: current.localData,
                    maskKey = oldKey,
                    selector = oldSelector ?: current.selector,
                    mode = oldMode ?: current.mode,
                    shapes = oldShapes ?: current.shapes
                )

                // pushSnapshot also clears redo and refreshes the flags.
                pushSnapshot(snapshot)
            }
        }.invokeOnCompletion { error -> onAdjustmentEnded(state, error) }
    }

    /**
     * Null means the live state has not been captured; undo and redo set it, and pushSnapshot
     * clears it.
     */
    private var currentSnapshot: AdjustmentSnapshot? = null


    fun enterAdjustMode(mode: Int) {
        // Mode 0 and re-entry are ignored; mode 0 is also what buildSnapshot reports with no
        // localized state.
        if (isAdjustModeActive() || mode == 0) return
        selectedMode = mode
        setAdjustModeState(true)
        localizedState?.updateEnabled(true)

        // Creates the localized state if needed and saves its state for restoreState or the change
        // check on exit.
        ensureLocalizedState().saveState()

        PhotoEditFunctionUsage.trackAction("调整-局部调色")
    }

    private fun onAdjustmentEnded(state: LocalizedAdjustmentState, error: Throwable?) {
        MessageBus.INSTANCE.hideLoad()

        // Readiness drives the factory's loading flag, which updateChangeFlag counts as a pending
        // change.
        presetsFactory?.setLoading(state.isReady())
        updateChangeFlag(presetsFactory?.isAnyAdjusted() == true)

    }

    fun setBaseColor(@ColorRes id: Int) {
        // The swatch's position is the colour range the HSL sliders then work on.
        val colorRange = hslSwatchResIds.indexOf(id)
        // The index from indexOf is passed as is, including -1 when the id is not in the list; the
        // third swatch gives range 2.
        glRenderer?.let { renderer ->
            renderer.globalAdjust.setHslMode(colorRange)
            renderer.requestRender()
        }
    }

    fun applyPreset(preset: Preset?) {
        // The snapshot is taken before the reset, so undo returns to the earlier preset or
        // sliders.
        pushCurrentSnapshot()
        adjustParams.reset()
        // A null preset leaves every parameter at its reset value.
        if (preset != null) {
            preset.data.forEach { adjustParams.setValue(it.first, it.second) }
            preset.toHslBeans().forEach {
                val key = it.targetColor
                adjustParams.setHsl(key, it )
            }
        }
        // The preset is passed on even when it is null.
        glRenderer?.applyGlobalCurves(preset)
        refreshEnableState()
        requestRedraw()
        // Unlike checkChanged, confirm here depends only on whether a preset was chosen.
        setConfirmEnabled(preset != null)
        withLogContext {
            if (preset != null) {
                Logger3.debug("PresetChanged" + preset.name, buildSnapshot(), preset)
            }
        }
    }

    fun onProgressChanged(key: Int, value: Float) {
        // The slider writes straight into the renderer; no snapshot is pushed here.
        glRenderer?.apply {
            globalAdjust.setParameter(key, value)
        }
        glRenderer?.requestRender()

        withLogContext {
            Logger3.debug(TAG, "onProgressChanged: $key, $value", glRenderer)
        }
    }

    fun applyState(init: AdjustmentState) {
        pushCurrentSnapshot()
        // The ImageFixAdjustState case resets every colour range in adjustParams; any other state
        // resets only itself.
        if (init is ImageFixAdjustState) {
            adjustParams.colorAdjust.states.forEach { (_, value) ->
                value.reset()
            }
        } else {
            init.reset()
        }

        glRenderer?.apply {
            // Rebuilds the renderer's global adjustment from the parameters, keeping the selected
            // preset's name.
            applyGlobalAdjust(createAdjustPresetData(adjustParams, presetsFactory?.getSelectedPreset()?.name))
        }
    }

    fun refresh() {
        refreshEnableState()
        requestRedraw()
    }

    private fun refreshEnableState(): Boolean {
        // Processing is on if any of three sources reports work or changes; the result is
        // returned, so callers can branch on it.
        if(presetsFactory?.isSelectedEnabled() == true){
            setProcessing(true)
        } else if (localizedState?.getAdjustmentController()?.isAutoDetecting() == true) {
            setProcessing(true)

        } else if (localizedState?.hasAdjustChanges() == true) {
            setProcessing(true)
        }else setProcessing(false)
        return isProcessing()
    }

    fun setAdjustParams(adjustParams: PresetRepository) {
        this.adjustParams = adjustParams
    }

    /**
     * The returned function clears whichever guide is bound at the time it is called.
     */
    fun bindGuideState(state: AdjustGuideState?) : () -> Unit {
        guideState = state
        return { guideState = null }
    }

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    fun setAdjustModeListener(listener: ((Int) -> Unit)?) {
        this.adjustModeListener = listener
    }

    private fun applyPresetParams(adjustParams: PresetRepository, data: AdjustPresetData?) {
        // Reset first, so values missing from data end at their defaults.
        adjustParams.reset()
        if (data != null) {
            data.colorAdjustments.forEach { (key, value) ->
                adjustParams.setValue(key, value)
            }
            data.hslData.forEach { bean ->
                adjustParams.colorAdjust.states[bean.targetColor]?.apply {
                    hueState.floatValue = bean.tint
                    saturationState.floatValue = bean.saturation
                    lightnessState.floatValue = bean.brightness
                }
            }

            // Preset selection changes only when data is present.
            presetsFactory?.selectPresetByName(data.presetName)
        }
    }

    fun pushSnapshot(snapshot: AdjustmentSnapshot) {
        // Clearing currentSnapshot makes the next undo capture the live state.
        currentSnapshot = null
        undoStack.push(snapshot)
        redoStack.clear()
        setFlagA(canUndo())
        setFlagB(canRedo2())
        setConfirmEnabled(checkChanged())
        setFlagD(isFlagA() || isFlagB())
    }

    fun setAdjustModeState(selected: Boolean) {
        adjustModeState.value = selected
    }

    fun buildSnapshot(): AdjustmentSnapshot {
        // Without a localized state the local fields get defaults: empty data, a null key and
        // selector, mode 0 and no shapes.
        val adjustData = createAdjustPresetData(adjustParams, presetsFactory?.getSelectedPreset()?.name)
        val localData = localizedState?.buildAdjustData() ?: AdjustPresetData()
        val maskKey = localizedState?.getMaskKeyValue()
        val selector = localizedState?.getSelectorData()
        val mode = localizedState?.getMaskMode() ?: 0
        val shapes = localizedState?.getShapesData() ?: emptyList()
        return AdjustmentSnapshot(adjustData, localData, maskKey, selector, mode, shapes)
    }

    override fun setImageFixContent(init: ImageFixContent) {
        super.setImageFixContent(init)
    }

    fun isAdjustModeActive(): Boolean {
        return adjustModeState.value
    }

    fun ensureLocalizedState(): LocalizedAdjustmentState {
        val existing = localizedState
        if (existing != null) return existing

        // Created once and reused until onDisplayHide. The context falls back to the application.
        val snapshotCalculator = LocalizedAdjustmentState(
            getContext() ?: AppUtils.getApplication(),
            getImageFixContent().getTransform(),
            { false },
            { params -> ensurePresetsFactory().copy(params) }
        )
        val imageFixContent = getImageFixContent()
        // The lambdas are read when called, so the editor provider sees glRenderer as it is at
        // that moment.
        snapshotCalculator.setBitmapSource { imageFixContent.displayContent }
        snapshotCalculator.setEditorProvider { glRenderer }
        // 作为覆盖层绘制器
        setOverlayDrawer(snapshotCalculator)

        localizedState = snapshotCalculator
        return snapshotCalculator
    }

    fun ensurePresetsFactory(): PresetsFactory {
        // Built once with the adjustParams instance held at that time and the current display
        // bitmap.
        return presetsFactory ?: PresetsFactory(getContext() ?: AppUtils.getApplication(), adjustParams).also { factory ->
            presetsFactory = factory
            factory.setBitmap(getImageFixContent().displayContent)
        }
    }

    fun setupGlView() {
        val localizeBinding = getBinding() ?: return

        val imageView = localizeBinding.imageGlSurfaceView
        val currentRenderer = imageView.getRenderer()

        val renderer: AdjustRenderDelegate
        imageView.visibility = View.VISIBLE
        // An AdjustRenderDelegate already on the view is reused, so the image is not loaded again.
        if (currentRenderer is AdjustRenderDelegate) {
            renderer = currentRenderer
        } else {
            val bitmap = getImageFixContent().displayContent
            imageView.setImage(bitmap)

            renderer =
                AdjustRenderDelegate(imageView, true, Color(0xFFEDEDED))
            imageView.setRenderer(renderer)

            // The frame size reaches the renderer with each frame (drawFrame's frameHandle).
            renderer.requestRender()
        }
        glRenderer = renderer

        // delayedRedraw turns true 200 ms after the surface is ready.
        imageView.doOnSurfaceReady { scheduleRedraw(imageView) }
    }

    /**
     * 设置覆盖层绘制器，替换时先解绑旧的绘制器。
     */
    fun setOverlayDrawer(init: ListenerCanvasView.ViewCallback?) {
        val canvasView = getBinding()?.photoFixView
        // The old drawer is detached even when the same drawer is set again.
        overlayDrawer?.detachView(canvasView)
        overlayDrawer = init
        if (init == null) {
            invalidate()
            return
        }
        init.attachView(canvasView)
        val w = canvasView?.width ?: 0
        val h = canvasView?.height ?: 0
        // The size is pushed at once when the view is already laid out, since onSizeChanged may
        // not come again.
        if (w > 0 && h > 0) {
            init.onSizeChanged(w, h)
        }
        invalidate()
    }

    /**
     * 矩阵变化时同步到 GL 视图。
     */
    fun syncImageMatrix() {
        val photoFixBinding = getBinding() ?: return
        val imageView = photoFixBinding.imageGlSurfaceView ?: return
        val matrix = getImageFixContent().getTransform()
        // A version counter is compared instead of the matrix values, so unchanged transforms cost
        // no GL update.
        if (matrix.getVersion() != lastMatrixHash) {
            lastMatrixHash = matrix.getVersion()
            imageView.setImageMatrix(matrix)
        }
    }

    fun releaseGlView() {
        val renderer = glRenderer
        val imageView = renderer?.getGlView()
        // Cleared at once, so later calls skip the renderer while the release is still queued on
        // the view.
        glRenderer = null
        delayedRedraw = false
        invalidate()
        // Release and hiding are posted to the GL view's own queue.
        imageView?.post { hideGlView(imageView) }
    }

    private fun hideGlView(glView: ImageGlSurfaceView) {
        glView.release()
        glView.visibility = View.GONE
    }

    private fun scheduleRedraw(view: ImageGlSurfaceView) {
        view.postDelayed({
            setDelayedRedraw()
        }, 200)
    }

    fun updateChangeFlag(hasChanges: Boolean) {
        // A loading preset factory counts as a change even when no value is adjusted.
        hasPendingChange = hasChanges || (presetsFactory?.isLoading() == true)
        setConfirmEnabled(hasPendingChange)
    }

    private fun setDelayedRedraw() {
        delayedRedraw = true
        invalidate()
    }

    /**
     * 输出日志期间固定日志配置的偏移与深度，结束后若未被改动则恢复原值。
     */
    private inline fun withLogContext(block: () -> Unit) {
        val settings = Logger3.settings()
        val offset = settings.getOffset()
        val depth = settings.getDepth()
        // With logging disabled the block is skipped entirely, so only logging may go inside it.
        if (!settings.isEnabled()) return
        val (savedOffset, savedDepth) = synchronized(settings) {
            settings.getOffset() to settings.getDepth()
        }
        settings.setOffset(offset)
        settings.setDepth(depth)
        try {
            block()
        } finally {
            synchronized(settings) {
                // The saved values are restored only if the block left offset and depth as they
                // were set, so a change made during the block is kept.
                if (settings.getOffset() == offset && settings.getDepth() == depth) {
                    settings.setOffset(savedOffset)
                    settings.setDepth(savedDepth)
                }
            }
        }
    }

    fun getAdjustParams(): PresetRepository {
        return adjustParams
    }

    fun getTabIndex() : Int = tabIndex

    /** The panel's tab state follows the selected tab through [updater]. */
    fun setTabIndexUpdater(updater: ((Int) -> Unit)?) {
        tabIndexUpdater = updater
    }

    companion object {
        private const val TAG = "AdjustController"
    }



}
