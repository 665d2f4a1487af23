/*
 * Holds the state of the replacement adjustment panel and the two sliders (alpha and hardness)
 * that go with it. Both sliders are created lazily and restored from stateHost. close writes them
 * back, so close must run for slider changes to persist. Flags, panel toggles and selections are
 * Compose states that the plain setters write directly. Most user gestures are instead wrapped in
 * a ReplacementAction and passed to stateHost.setCallback, and the action's execute calls the
 * setters on its owner. updateSlider reuses one SliderEditor, which is overwritten in place on
 * each call.
 */
package com.ralbenex.photoeraser.controller.replacement

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import java.io.Closeable
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import unnamed.DefaultMmkvValueStore
import unnamed.ItemModel2
import unnamed.Matcher2
import unnamed.MmkvSettings
import unnamed.MmkvValueStore
import unnamed.PainterSliderState
import unnamed.SliderStroke
import unnamed.createSliderState

/**
 * stateHost does two jobs: it persists and restores the slider values, and every action and slider
 * edit is handed to its setCallback.
 */
class ReplacementAdjustments constructor(
    private val stateHost: MmkvValueStore,
) : Closeable {
    /**
     * Keys used by both the lazy restore and close. Changing one means values saved under the old
     * key are no longer read back.
     */
    private val alphaKey = "ReplacementAlpha"
    private val hardnessKey = "ReplacementHardness"
    private val settings =  stateHost.getSettings()
    @get:JvmName("alphaStateValue")
    private val alphaState: PainterSliderState by lazy{
        createSliderState(
            valueRange = 1.0f..255f, mappedRange = 1.0f..100f,
        ).withLinearValue(100.0f).also {
            stateHost.recoverMMKVValues(alphaKey, it, false)
        }
    }
    @get:JvmName("hardnessStateValue")
    private val hardnessState by lazy {
        createSliderState(
            valueRange = 0.0f..100f, mappedRange = 0.0f..100f
        ).withLinearValue(50f).also {
            stateHost.recoverMMKVValues(hardnessKey, it, false)
        }
    }

    /**
     * -1 means no effect is chosen. toggleSelectedIndex and CancelEffectAction both return it to
     * -1.
     */
    private val selectedIndex = mutableIntStateOf(-1)
    /**
     * Compared against in selectAlphaOption to decide whether a choice toggles the check or goes
     * out as an action.
     */
    private val activeTool = mutableIntStateOf(0)
    /**
     * A no-op default, so toggleSelectedIndex can call onSelect before setOnSelect has been
     * called.
     */
    private var onSelect: (Int) -> Unit = ::ignoreSelection
    private val alphaChecked = mutableStateOf(true)
    private val hardnessChecked = mutableStateOf(true)
    private val alphaPanelOpen = mutableStateOf(false)
    private val mirrored = mutableStateOf(false)
    private val hardnessPanelOpen = mutableStateOf(false)
    /**
     * This is a var. After setVisibilityState, getPanelVisible and setPanelVisible read and write
     * the caller's state object instead.
     */
    private var visibilityState = stateHost.getSyncing()
    private val sliderActive = stateHost.getSyncing()
    @get:JvmName("editorValue")
    private val editor by lazy {
        SliderEditor(0, getHardnessState(),this)
    }

    /**
     * Builds the default store from owner.
     */
    constructor(owner: Matcher2) : this(DefaultMmkvValueStore(owner))

    fun getAlphaChecked(): Boolean {
        return alphaChecked.value
    }

    fun getHardnessPanelOpen(): Boolean {
        return hardnessPanelOpen.value
    }

    fun getAlphaPanelOpen(): Boolean {
        return alphaPanelOpen.value
    }

    fun getHardnessChecked(): Boolean {
        return hardnessChecked.value
    }

    /**
     * Every call passes the same SliderEditor instance to setCallback, with its value, state and
     * mode overwritten in place.
     */
    fun updateSlider(value: Int, state: PainterSliderState, mode: Int) {
        stateHost.setCallback(getEditor().update(value, state, mode))
    }

    fun setVisibilityState(state: MutableState<Boolean>) {
        this.visibilityState = state
    }


    fun setAlphaChecked(checked: Boolean) {
        this.alphaChecked.value = checked
    }

    fun setHardnessPanelOpen(open: Boolean) {
        this.hardnessPanelOpen.value = open
    }

    fun setActiveTool(index: Int) {
        this.activeTool.intValue = index
    }

    fun setOnSelect(callback: (Int) -> Unit) {
        this.onSelect = callback
    }

    /**
     * Selecting the current index clears the selection. For example, with 2 selected,
     * toggleSelectedIndex(2) sets -1 and calls onSelect(-1), while toggleSelectedIndex(3) sets 3
     * and calls onSelect(3). The callback runs after the state is updated.
     */
    fun toggleSelectedIndex(index: Int){
        if (index == this.selectedIndex.intValue) {
            this.selectedIndex.intValue = -1
            this.onSelect(-1)
        } else {
            this.selectedIndex.intValue = index
            this.onSelect(index)
        }
    }

    fun setAlphaPanelOpen(open: Boolean) {
        this.alphaPanelOpen.value = open
    }

    fun setHardnessChecked(checked: Boolean) {
        this.hardnessChecked.value = checked
    }

    /**
     * Both getters create their slider if it was never touched. In that case the restored (or
     * default) value is written back.
     */
    override fun close() {
        stateHost.saveMMKVValues(alphaKey, getAlphaState(), false)
        stateHost.saveMMKVValues(hardnessKey, getHardnessState(), false)
    }
    private fun ignoreSelection(unused: Int) {
    }

    fun getMirrored(): Boolean {
        return mirrored.value
    }

    fun setMirrored(value: Boolean) {
        this.mirrored.value = value
    }

    /** The panel (sliders and effect buttons) shows while the visibility state is on. */
    fun getPanelVisible(): Boolean {
        return visibilityState.value
    }

    fun setPanelVisible(visible: Boolean) {
        this.visibilityState.value = visible
    }

    /** The chosen effect (-1: none), set back by the view on undo/redo and after applying. */
    fun setSelectedIndex(index: Int) {
        this.selectedIndex.intValue = index
    }

    fun toggleMirror() {
        // Like the other panel changes, the flip goes to stateHost.setCallback as an action.
        stateHost.setCallback(ToggleMirrorAction(!getMirrored(), this))
    }

    class ToggleMirrorAction(val mirrored: Boolean, owner: ReplacementAdjustments) : ReplacementAction(owner) {
        override fun execute() {
            getOwner().setMirrored(mirrored)
        }
    }

    /** Drops the replacement being adjusted: the effect choice clears and the panel closes. */
    fun cancelEffect() {
        stateHost.setCallback(CancelEffectAction(this))
    }

    class CancelEffectAction(owner: ReplacementAdjustments) : ReplacementAction(owner) {
        override fun execute() {
            getOwner().setSelectedIndex(-1)
            getOwner().setAlphaPanelOpen(false)
        }
    }

    fun dismissAlpha(){
        stateHost.setCallback(DismissAlphaAction(this))
    }

    class DismissAlphaAction(owner: ReplacementAdjustments) :ReplacementAction(owner) {
        override fun execute() {
            getOwner().setAlphaPanelOpen(false)
        }
    }


    fun dismissHardness(){
        stateHost.setCallback(DismissHardnessAction(this))
    }

    class DismissHardnessAction(owner: ReplacementAdjustments) :ReplacementAction(owner) {
        override fun execute() {
            getOwner().setAlphaPanelOpen(false)
        }

    }

    fun toggleHardnessPanel(){
        // Like toggleMirror, the new open state is fixed when the action is created.
        stateHost.setCallback(ToggleHardnessAction(!getHardnessPanelOpen(),this))
    }

    class ToggleHardnessAction(var enabled: Boolean, owner: ReplacementAdjustments) : ReplacementAction(owner) {
        override fun execute() {
            getOwner().setHardnessPanelOpen(enabled)
        }
    }

    /**
     * Choosing the active tool again flips alphaChecked immediately, without any action. For
     * example, with tool 1 active, selectAlphaOption(1) toggles the check, while
     * selectAlphaOption(2) sends an action that makes 2 active and sets the check to true.
     */
    fun selectAlphaOption(index: Int){
        if (index == getActiveTool()) {
            setAlphaChecked(!getAlphaChecked())
        } else {
            stateHost.setCallback(AlphaSelectAction(index,this))
        }
    }


    @Retention(AnnotationRetention.SOURCE)
    annotation class SelectionMode {
        companion object {
            const val NONE = 0
            const val ALPHA = 1
        }
    }

    /**
     * Keeps the adjustments instance so that each subclass's execute can change its state through
     * the public setters.
     */
    abstract class ReplacementAction(private val owner: ReplacementAdjustments) : ItemModel2 {
        fun getOwner(): ReplacementAdjustments {
            return owner
        }
    }

    class AlphaSelectAction(val index: Int, owner: ReplacementAdjustments) :
        ReplacementAction(owner) {

        override fun execute() {
            getOwner().setActiveTool(index)
            getOwner().setAlphaChecked(true)
        }
    }

    /**
     * Exposes value through getIndex, the slider state through getCurve and mode through
     * getStrokeState. mode stays -1 until the first update.
     */
    class SliderEditor(
        private var value: Int,
        private var paintState: PainterSliderState,
        owner: ReplacementAdjustments,
    ): ReplacementAction(owner), SliderStroke {
        private var mode: Int = -1

        override fun getCurve(): PainterSliderState {
            return paintState
        }

        override fun getStrokeState(): Int {
            return mode
        }

        override fun getIndex(): Int {
            return value
        }

        fun scheduleRender(){
        }

        /**
         * Returns this so that updateSlider can pass the refreshed editor straight to setCallback.
         */
        fun update(
            value: Int, state: PainterSliderState, mode: Int,
        ): SliderEditor {
            setValue(value)
            setState(state)
            this.mode = mode
            return this
        }
        fun setState(state: PainterSliderState) {
            this.paintState = state
        }
        fun setValue(value: Int) {
            this.value = value
        }

    }

    fun getAlphaState(): PainterSliderState {
        return this.alphaState
    }

    fun getSliderActive(): Boolean {
        return this.sliderActive.value
    }

    fun getVisibilityState(): MutableState<Boolean> {
        return this.visibilityState
    }

    fun getHardnessState(): PainterSliderState {
        return this.hardnessState
    }

    fun getActiveTool(): Int {
        return this.activeTool.intValue
    }

    fun getSelectedIndex(): Int {
        return this.selectedIndex.intValue
    }

    fun getEditor(): SliderEditor {
        return this.editor
    }

    /**
     * The settings are read once, when the instance is constructed.
     */
    fun getSettings(): MmkvSettings {
        return settings
    }

}
