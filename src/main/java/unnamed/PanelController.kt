package unnamed

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PanelController(
    val host: EffectStateManager,
    private val callback: AutoSelectStrategy.AutoSelectCallbacks
) : AutoSelectStrategy {

    private val modeState = mutableIntStateOf(0)
    private val open = mutableStateOf(false)
    private var collapsed = mutableStateOf(true)
    /**
     * The panel is active only while collapsed and in mode 0 or 2.
     */
    private val isActive = derivedStateOf { collapsed.value && (mode == 2 || mode == 0) }
    private val drag = mutableStateOf(false)
    private val sizeSpec: PainterSliderState =
        createSliderState(valueRange = 40f..300f, mappedRange = 1f..100f)
            .withLinearValue(25f)
    private val visible = mutableStateOf(false)
    private var follow: Job? = null

    /**
     * Opens or closes the panel.
     *
     *  - Opening turns dragging on and sets the visible state to `false`.
     *  - Closing turns dragging off.
     *
     * @param expanded  Whether to open (`true`) or close (`false`) the panel.
     */
    fun setExpanded(expanded: Boolean) {
        // setDragging(true) also uncollapses the panel. Open is written last, after drag and
        // visibility.
        if (expanded) {
            setDragging(true)
            setVisible(false)
        } else {
            setDragging(false)
        }
        setOpen(expanded)
    }

    /**
     * Asks the callback to open the panel, unless it is already open.
     */
    fun requestToggle() {
        if (isOpen) return
        callback.prepare(this, host, host.getPreviewIndex(reversed = false)) { expanded ->
            // When opened, turn dragging on and leave mode 2 for mode 0.
            if (expanded) {
                setDragging(true)
                setVisible(false)
                // setMode does not notify, so the change away from mode 2 is reported to the
                // callback explicitly.
                if (mode == 2) {
                    setMode(0)
                    callback.notifyIndexChanged(this, 0)
                }
            } else {
                setDragging(false)
            }
            setOpen(expanded)
        }

    }

    /**
     * Toggles the drag state while the panel is open.
     */
    fun toggleDrag() {
        if (!isOpen) return
        // reverse the drag state of current strategy.
        setDragging(!isDragging)
    }

    /**
     * @return the callback's result, or false when the panel is not open.
     */
    fun tryDispatch(index: Int, item: BadgeItem): Boolean {
        return if (isOpen) callback.checkIntercept(this, index, item) else false
    }

    /**
     * 切换panel的Mode状态，同时控制折叠状态
     */
    fun onModeClicked(m: Int) {
        // Mode 2 can only be chosen while the panel is closed and visible.
        if (m == 2 && (isOpen || !isVisible())) return
        // Clicking the current mode toggles collapse for modes 0 and 2 only. Other modes do
        // nothing.
        if (mode == m) {
            if (m == 0 || m == 2) {
                setCollapsed(!collapsed.value)
            }

        } else {
            // 切换到不同的模式
            setMode(m)
            callback.notifyIndexChanged(this, m)
            if (m == 0 || m == 2) {
                setCollapsed(true)
            }
        }
    }

    override fun inheritFrom(previous: AutoSelectStrategy) {
        // Only take over when both flag bits 1 and 4 are set.
        if (previous is AutoRegionController && (previous.getStatus() and 5) == 5) {
            setOpen(true)
            setDragging(true)
            // Later changes to the previous strategy's expanded state keep driving setExpanded.
            follow?.cancel()
            follow = host.fallbackScope?.launch {
                snapshotFlow { previous.isBusy() }.collect { expanded -> setExpanded(expanded) }
            }
        }
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    override fun onStart() {
        InAppPurchaseTracker.setDetail(null)
    }

    override fun pause() {
        super.pause()
    }

    override fun onStop() {
        // The previous mode's expanded state drives this panel only while it is the current mode.
        follow?.cancel()
        follow = null
    }

    override fun destroy() {
        super.destroy()
    }

    val mode: Int
        get() = modeState.intValue

    /** The effect list is shown while the panel is open. */
    fun isSelectEffectMode(): Boolean = isOpen

    override fun isActive(): Boolean {
        return isActive.value
    }

    fun getSizeSpec(): PainterSliderState {
        return sizeSpec
    }

    val isOpen: Boolean
        get() = open.value

    fun setMode(m: Int) {
        // Unchanged values skip the state write.
        if (m == mode) {
            return
        }
        modeState.intValue = m
    }

    fun setDragging(dragging: Boolean) {
        setDrag(dragging)
        // This does not loop with setCollapsed. setDragging(false) never collapses, and
        // setCollapsed(false) never touches dragging.
        if (dragging) setCollapsed(false)
    }

    /**
     * Collapsing (`true`) also turns dragging off.
     */
    fun setCollapsed(value: Boolean) {
        collapsed.value = value
        if (value) setDragging(false)
    }

    fun setDrag(d: Boolean) {
        drag.value = d
    }

    fun setOpen(d: Boolean) {
        open.value = d
    }

    fun isVisible(): Boolean = visible.value

    /** The host enables the mode while the canvas has strokes: the go button shows. */
    override fun setEnabled(enabled: Boolean) = setVisible(enabled)

    fun setVisible(d: Boolean) {
        if (d == visible.value) {
            return
        }
        visible.value = d
    }

    /**
     * Closing leaves the drag, collapse and mode state as they are.
     */
    fun close() {
        setOpen(false)
        setVisible(false)
    }

    val isDragging: Boolean
        get() = drag.value
}
