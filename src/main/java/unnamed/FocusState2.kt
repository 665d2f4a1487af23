package unnamed

import android.util.SparseArray
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

@Stable
internal class FocusState2(private val host: FocusCallback): FocusHandle {
    private val _visible = mutableStateOf(false)
    private val _mod = mutableIntStateOf(0)
    /**
     * Before any setter runs, mode 0 applies while hidden and mode 1 while visible.
     */
    private val _lastMod = mutableIntStateOf(1)
    // While visible the selected mode applies, otherwise the fallback mode
    private val _currentMod = derivedStateOf { if (isVisible) getModeCounter() else getFallbackMode() }
    private val _enabled = mutableStateOf(true)
    private val _currentState = derivedStateOf { get(getCurrentMode()) }
    private val _stateCache = SparseArray<AdjustSliderState2>()

    /**
     * Re-sends every cached state to the host in ascending mode order.
     */
    fun present() {
        val n = _stateCache.size()
        for (i in 0 until n) {
            val key = _stateCache.keyAt(i)
            val value = _stateCache.valueAt(i)
            host.syncState(this, key, value)
        }
    }

    fun createDefaultState(mode: Int): AdjustSliderState2 {
        return when (mode) {
            -1 -> AdjustSliderState2(isFiltered = false, shouldAnimate = false, isCentered = false)
            0, 5 -> AdjustSliderState2(shouldAnimate = mode == 0, isCentered = false)
            4 -> AdjustSliderState2(isFiltered = false, isCentered = false)
            else -> AdjustSliderState2(isReverse = true)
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

    override val isFallbackMode: Boolean
        get() = getFallbackMode() == 5

    override var isVisible: Boolean
        get() = _visible.value
        set(value) {
            _visible.value = value
        }

    override val isReady: Boolean
        get() = host.checkReady()

    override var isEnabled: Boolean
        get() = _enabled.value
        set(value) {
            _enabled.value = value
        }

    /**
     * On first request, a default is created, cached and reported to the host. Later calls return
     * the cached state without syncing, so reading currentState can trigger this.
     */
    override fun get(mode: Int): AdjustSliderState2 {
        return _stateCache.get(mode) ?: run {
            val default = createDefaultState(mode)
            _stateCache.put(mode, default)
            host.syncState(this, mode, default)
            default
        }
    }

    override fun refresh() {
        host.onRefresh(this)
    }

    /**
     * Sets the mode used while hidden, which isFallbackMode also reads.
     */
    fun setCurrentMode(mode: Int) {
        _mod.value = mode
    }

    /**
     * Sets the mode used while visible.
     */
    fun setFallbackMode(mode: Int) {
        _lastMod.value = mode
    }

    override fun getCurrentMode(): Int {
        return _currentMod.value.toInt()
    }

    override fun setMode(mode: Int) {
        host.switchMode(this, mode)
    }

    /**
     * Only notifies the host and leaves isVisible unchanged here.
     */
    override fun updateVisibility(visible: Boolean, animate: Boolean) {
        if (visible == isVisible) return
        host.onVisibilityChange(this, visible, animate)
    }

    override val currentState: AdjustSliderState2
        get() = _currentState.value
}
