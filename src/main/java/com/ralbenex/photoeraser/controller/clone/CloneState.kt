/*
 * Holds the clone tool's UI state as Compose state: tool, brush and panel indexes, plus panel,
 * mode, alpha and editing flags. It also holds three slider curves for size, hardness and alpha.
 * Each curve is created lazily and restored from MmkvValueStore under its key, and close writes
 * the curves back once. The on*Selected and submitStroke methods mostly do not change state
 * directly. Instead they post a ModeAction or the shared stroke through controller.setCallback,
 * and the change is applied when that action's execute runs.
 */
package com.ralbenex.photoeraser.controller.clone

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import java.io.Closeable
import unnamed.AppLogger
import unnamed.ItemModel2
import unnamed.PainterSliderState
import unnamed.SliderStroke
import unnamed.DefaultMmkvValueStore
import unnamed.Matcher2
import unnamed.MmkvValueStore
import unnamed.createSliderState

class CloneState(
    private val controller: MmkvValueStore,
) : Closeable {
    private val alphaKey = "CopyAlpha"
    private val hardnessKey = "CopyHardness"
    private val sizeKey = "CopySize"
    val settings = controller.getSettings()
    private val toolIndex = mutableIntStateOf(0)
    private val brushIndex = mutableIntStateOf(0)
    /**
     * toolIndex is declared just above, so this starts at 0.
     */
    private val savedIndex = mutableIntStateOf(getToolIndex())

    /**
     * Reading any curve first creates it and then restores its stored value. The controller and
     * the key fields are already initialized by then.
     */
    val sizeCurve by lazy { createSizeCurve(this) }

    val hardnessCurve by lazy { createHardnessCurve(this) }

    val alphaCurve by lazy {
        createAlphaCurve(this)
    }

    private val panelOpen = mutableStateOf(true)

    private val modeActive = mutableStateOf(false)
    private val alphaActive = mutableStateOf(false)

    private val editing = mutableStateOf(false)

    private val activePanel = mutableIntStateOf(0)

    /**
     * One CloneStroke is reused for every submitStroke call, so each submission overwrites the
     * previous index, curve and state.
     */
    val pendingStroke by lazy { createStroke(this) }
    private var isClosed = false

    /**
     * Wraps the host in the default store, which hands each posted item to the host.
     */
    constructor(enableAd: Boolean, isAllowed: Matcher2) : this(DefaultMmkvValueStore(isAllowed, enableAd))

    abstract class ModeAction(private val state: CloneState) : ItemModel2 {
        fun getState(): CloneState = state
    }

    class CloneStroke(
        private var index: Int,
        private var curve: PainterSliderState,
        state: CloneState,
    ) : CloneState.ModeAction(state), SliderStroke {

        /**
         * Stays -1 until update is first called.
         */
        private var strokeState: Int = -1

        companion object {
            fun init() {}
        }

        override fun getIndex(): Int = index

        override fun getStrokeState(): Int = strokeState

        override fun getCurve(): PainterSliderState = curve

        fun update(indexVal: Int, curveVal: PainterSliderState, state: Int): CloneStroke {
            setIndex(indexVal)
            setCurve(curveVal)
            this.strokeState = state
            return this
        }

        fun setCurve(curveVal: PainterSliderState) {
            curve = curveVal
        }

        fun setIndex(indexVal: Int) {
            index = indexVal
        }
    }

    class SelectModeAction(val mode: Int, state: CloneState) :
        CloneState.ModeAction(state) {
        override fun execute() {
            // Mode 3 is ignored here, because onModeSelected toggles modeActive directly for it.
            // Any other mode selects that tool, opens the panel and clears mode-active.
            if (mode != 3) {
                getState().setToolIndex(mode)
                getState().setPanelOpen(true)
                getState().setModeActive(false)
            }
        }
    }

    class SelectPanelAction(val panel: Int, state: CloneState) :
        CloneState.ModeAction(state) {

        override fun execute() {
            getState().setActivePanel(panel)
            getState().setModeActive(false)
        }
    }

    class ToggleBrushAction(val brush: Int, state: CloneState) :
        CloneState.ModeAction(state) {
        override fun execute() {
            getState().setBrushIndex(brush)
            // Brush 1 moves tool 0 to tool 1. Any other brush moves tool 1 back to tool 0, unless
            // alpha is active. For example, with tool 1 and alpha off, selecting brush 0 leaves
            // tool 0 active and saved index 1.
            if (brush == 1) {
                if (getState().getToolIndex() == 0) {
                    getState().setToolIndex(1)
                }
            } else if (getState().getToolIndex() == 1) {
                if (!getState().isAlphaActive()) {
                    getState().setToolIndex(0)
                }
            }
        }
    }

    companion object {

        private fun createSizeCurve(clone: CloneState): PainterSliderState {
            val state = createSliderState(40f..150f, 1f..100f).withLinearValue(25f)

            // The flags passed here must match those passed to saveMMKVValues for the same key in
            // close, which is (false, true) for size.
            clone.controller.recoverMMKVValues(clone.sizeKey, state, false, true)
            return state
        }

        private fun createHardnessCurve(clone: CloneState): PainterSliderState {
            val state = createSliderState(0f..100f, 0f..100f).withLinearValue(50f)

            clone.controller.recoverMMKVValues(clone.hardnessKey, state, false)
            return state
        }

        private fun createAlphaCurve(clone: CloneState): PainterSliderState {
            val state = createSliderState(0f..255f, 0f..100f).withLinearValue(100f)
            // Alpha uses the flag true both here and in close.
            clone.controller.recoverMMKVValues(clone.alphaKey, state, true)
            return state
        }

        private fun createStroke(clone: CloneState): CloneState.CloneStroke {
            return CloneState.CloneStroke(0, clone.sizeCurve, clone)
        }
    }


    // Remembers the previous tool before switching to another one
    fun setToolIndex(index: Int) {
        // Only a real change updates savedIndex. For example, going from tool 0 to 2 saves 0, and
        // setting 2 again leaves it at 0.
        val current = toolIndex.intValue
        if (index != current) {
            setSavedIndex(current)
        }
        toolIndex.intValue = index
    }

    fun setEditing(isEditing: Boolean) {
        editing.value = isEditing
    }

    fun setAlphaActive(isActive: Boolean) {
        alphaActive.value = isActive
    }

    fun setActivePanel(panel: Int) {
        activePanel.intValue = panel
    }

    fun setSavedIndex(index: Int) {
        savedIndex.intValue = index
    }

    private fun setBrushIndex(index: Int) {
        brushIndex.intValue = index
    }

    fun setModeActive(isActive: Boolean) {
        modeActive.value = isActive
    }

    fun setPanelOpen(isOpen: Boolean) {
        panelOpen.value = isOpen
    }

    fun isEditing() = editing.value

    fun isAlphaActive() = alphaActive.value

    fun isModeActive() = modeActive.value

    fun isPanelOpen() = panelOpen.value

    fun getToolIndex() = toolIndex.intValue

    fun getSavedIndex() = savedIndex.intValue

    fun getBrushIndex() = brushIndex.intValue

    fun getActivePanel() = activePanel.intValue

    override fun close() {
        // The guard makes repeated close calls do nothing. A curve that was never read is created
        // and restored here before it is saved.
        if (isClosed) return
        isClosed = true
        AppLogger.log("========CloneState close=======")
        controller.saveMMKVValues(alphaKey, alphaCurve, true)
        controller.saveMMKVValues(hardnessKey, hardnessCurve, false)
        controller.saveMMKVValues(sizeKey, sizeCurve, false, true)
    }

    fun onModeSelected(mode: Int) {
        // Mode 3 flips modeActive immediately and still posts an action, whose execute does
        // nothing for mode 3.
        if (mode == 3) {
            setModeActive(!isModeActive())
            controller.setCallback(SelectModeAction(mode, this))
            return
        }
        // Re-tapping the current tool is handled in place. It leaves mode-active and reopens the
        // panel, or it toggles the panel when mode-active is off.
        if (mode == getToolIndex()) {
            if (isModeActive()) {
                setModeActive(false)
                setPanelOpen(true)
            } else {
                setPanelOpen(!isPanelOpen())
            }
        } else {
            controller.setCallback(SelectModeAction(mode, this))
        }
    }

    fun onPanelSelected(index: Int) {
        // Selecting the already active panel or brush posts nothing.
        if (index == getActivePanel()) return
        controller.setCallback(SelectPanelAction(index, this))
    }

    fun onBrushSelected(brush: Int) {
        if (brush == getBrushIndex()) return
        val selectBrushAction = ToggleBrushAction(brush, this)
        controller.setCallback(selectBrushAction)
    }


    fun submitStroke(index: Int, focus: PainterSliderState, state: Int) {
        // Posts the shared pendingStroke after updating it in place, rather than a new object.
        controller.setCallback(pendingStroke.update(index, focus, state))
    }
}
