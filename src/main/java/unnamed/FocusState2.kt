/*
 * Keeps the Compose state of a focus panel: a visibility flag, two mode numbers, an enabled flag
 * and a per-mode cache of slider states. The current mode is derived from visibility, with visible
 * picking the value held in _lastMod and hidden the one in _mod. The current slider state is
 * derived from that mode through get(), which fills the cache on first use. Requests such as
 * choosing a type, changing visibility or tapping go to the host callback rather than writing
 * state here.
 */
package unnamed

import android.util.SparseArray
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

@Stable
class FocusState2(private val host: FocusCallback) : AutoFocusSelection {
    private val _visible = mutableStateOf(false)
    private val _mod = mutableIntStateOf(0)
    /**
     * _lastMod starts at 1 and _mod at 0, so a fresh instance reports mode 1 while visible and
     * mode 0 while hidden.
     */
    private val _lastMod = mutableIntStateOf(1)
    // While visible the selected mode applies, otherwise the fallback mode
    private val _currentMod = derivedStateOf { if (isVisible) getModeCounter() else getFallbackMode() }
    private val _enabled = mutableStateOf(true)
    private val _currentState = derivedStateOf { get(getCurrentMode()) }
    private val _stateCache = SparseArray<AdjustSliderState2>()

    /**
     * Sends each cached mode and its state to the host in ascending key order; modes never fetched
     * through get() have no entry yet and are not sent.
     */
    fun present() {
        val n = _stateCache.size()
        for (i in 0 until n) {
            val key = _stateCache.keyAt(i)
            val value = _stateCache.valueAt(i)
            host.initSliderState(this, key, value)
        }
    }

    /**
     * Mode 5 clears sliders 1 and 2 and leaves slider 0 at the constructor default; mode 0 turns
     * slider 1 on and clears only slider 2.
     */
    fun createDefaultState(mode: Int): AdjustSliderState2 {
        return when (mode) {
            // Sliders: 0 size, 1 strength, 2 hardness (FocusSlider shows the enabled ones).
            -1 -> AdjustSliderState2(enabled0 = false, enabled1 = false, enabled2 = false)
            0, 5 -> AdjustSliderState2(enabled1 = mode == 0, enabled2 = false)
            4 -> AdjustSliderState2(enabled0 = false, enabled2 = false)
            else -> AdjustSliderState2()
        }
    }

    fun getModeCounter(): Int {
        return _lastMod.value.toInt()
    }

    fun getFallbackMode(): Int {
        return _mod.value.toInt()
    }

    fun getCachedState(mode: Int): AdjustSliderState2? {
        return _stateCache.get(mode)
    }

    /**
     * True when _mod is 5, which the isSelected setter writes for true (0 for false).
     */
    val isFallbackMode: Boolean
        get() = getFallbackMode() == 5

    var isVisible: Boolean
        get() = _visible.value
        set(value) {
            _visible.value = value
        }

    val isReady: Boolean
        get() = host.isHostReady()

    override var isEnabled: Boolean
        get() = _enabled.value
        set(value) {
            _enabled.value = value
        }

    /**
     * The host's initSliderState runs once per mode, when its entry is created; later calls return
     * the cached instance.
     */
    fun get(mode: Int): AdjustSliderState2 {
        return _stateCache.get(mode) ?: run {
            val default = createDefaultState(mode)
            _stateCache.put(mode, default)
            host.initSliderState(this, mode, default)
            default
        }
    }

    fun refresh() {
        host.onTapToggle(this)
    }

    fun setCurrentMode(mode: Int) {
        _mod.value = mode
    }

    fun setFallbackMode(mode: Int) {
        _lastMod.value = mode
    }

    fun getCurrentMode(): Int {
        return _currentMod.value.toInt()
    }

    fun setMode(mode: Int) {
        host.setSliderType(this, mode)
    }

    /**
     * Skips the host when nothing changes; _visible itself is written only through the isVisible
     * setter.
     */
    fun updateVisibility(visible: Boolean, animate: Boolean) {
        if (visible == isVisible) return
        host.onSliderEnabled(this, visible, animate)
    }

    val currentState: AdjustSliderState2
        get() = _currentState.value

    // The focus panel (AutoFocusSelection). Visible is auto focus with the focus types (the item
    // row, mode 1 first), hidden is manual focus with the brush (0 paints, 5 erases).

    override var isAutoEnabled: Boolean
        get() = isVisible
        set(value) = updateVisibility(value, false)

    /**
     * fromUser is forwarded as the animate flag, while isAutoEnabled writes pass false.
     */
    override fun select(auto: Boolean, fromUser: Boolean) = updateVisibility(auto, fromUser)

    /** The eraser button is selected while the brush erases. */
    override var isSelected: Boolean
        get() = isFallbackMode
        set(value) = setCurrentMode(if (value) 5 else 0)

    /** The sliders show while the chosen type is on (-1, none, turns it off). */
    override var isEraserActive: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }

    override val config: AdjustSliderState2
        get() = currentState

    override val mode: Int
        get() = getCurrentMode()

    override val selectedType: Int
        get() = getModeCounter()

    override fun getItemConfig(index: Int): AdjustSliderState2 = get(index)

    override fun selectType(type: Int) = setMode(type)

    /** The eraser button of the brush. */
    override fun hide() = refresh()
}
