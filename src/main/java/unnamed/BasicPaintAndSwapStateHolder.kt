/*
 * Keeps the Compose state behind a row of paint tool buttons and sends the tapped button's stroke
 * settings to the canvas. createStates builds one FunctionPanelBean per icon, seeded from the
 * stroke view, and gives each a click callback that runs updateState. updateState reads strength,
 * size and hardness for the tapped index, from the native canvas when that slot's mode is 1 and
 * from the bean otherwise. It stores them in the holder, writes them back out, then updates
 * selection, the paint toggle and the per-control enabled flags. The active-state methods edit
 * whichever bean currently has status 1.
 */
package unnamed

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlin.math.abs

class BasicPaintAndSwapStateHolder(
    multiSelect: Boolean,
    icons: List<Int>,
    selectedIcons: List<Int>,
    texts: List<Int>,
    strokeView: AbstractStrokeView,
    function: ((Int, Boolean) -> Unit)? = null
) {
    companion object {
        private fun applySize(strokeView: AbstractStrokeView, f: Float) {
            strokeView.setStrokeSize(f)
        }

        private fun applyHardness(strokeView: AbstractStrokeView, f: Float) {
            strokeView.getStrokeLiveData().value = f
        }

        private fun noOp(f: Float) {}

        private fun createStates(
            icons: List<Int>,
            selectedIcons: List<Int>,
            texts: List<Int>,
            strokeView: AbstractStrokeView,
            holder: BasicPaintAndSwapStateHolder,
            function: ((Int, Boolean) -> Unit)?
        ): List<FunctionPanelBean> {
            val result = ArrayList<FunctionPanelBean>()
            // selectedIcons and texts are read with the same index, so they must be at least as
            // long as icons; an empty icons list gives an empty result.
            for (i in 0..icons.lastIndex) {
                // Only the first bean starts selected, which matches the holder's fields being
                // seeded from stroke index 0.
                val selectState = mutableIntStateOf(if (i == 0) 1 else 0)
                // The three lambdas passed below bind by position to updateState's
                // onStrengthChanged, onSizeChanged and onHardnessChanged parameters, in that
                // order.
                result.add(
                    FunctionPanelBean(
                        icons[i],
                        selectedIcons[i],
                        texts[i],
                        { index ->
                            updateState(
                                strokeView,
                                holder,
                                result,
                                applySize@{ newSize: Float -> applySize(strokeView, newSize) },
                                applyHardness@{ newHardness: Float -> applyHardness(strokeView, newHardness) },
                                noOp@{ value: Float -> noOp(value) },
                                icons,
                                function,
                                index
                            )
                        },
                        selectState,
                        strokeView.getStrokeEndValue(i),
                        strokeView.getStrokeBase(i),
                        strokeView.getStrokeStartValue(i)
                    )
                )
            }
            return result
        }

        private fun updateState(
            strokeView: AbstractStrokeView,
            holder: BasicPaintAndSwapStateHolder,
            states: List<FunctionPanelBean>,
            onStrengthChanged: (Float) -> Unit,
            onSizeChanged: (Float) -> Unit,
            onHardnessChanged: (Float) -> Unit,
            strengthIcons: List<Int>,
            function: ((Int, Boolean) -> Unit)?,
            index: Int
        ) {
            // A tap that arrives while the stroke view is processing is dropped whole: no state
            // changes and the outer callback is not invoked.
            if (strokeView.isProcessing()) {
                return
            }

            holder.setSyncing(false)

            val nativeCanvas = strokeView as? NativePaintCanvas
            // Native values are only taken when the mode is 1 and the value is finite
            val strength = nativeCanvas?.takeIf { it.getMode(index, 0) == 1 }?.getRawValue(index, 0)
                ?.takeIf { abs(it) <= Float.MAX_VALUE } ?: states[index].level
            holder.setStrength(strength)

            val newSize = nativeCanvas?.takeIf { it.getMode(index, 1) == 1 }?.getRawValue(index, 1)
                ?.takeIf { abs(it) <= Float.MAX_VALUE } ?: states[index].size
            holder.setSize(newSize)

            val newHardness = nativeCanvas?.takeIf { it.getMode(index, 2) == 1 }?.getRawValue(index, 2)
                ?.takeIf { abs(it) <= Float.MAX_VALUE } ?: states[index].hardness
            holder.setHardness(newHardness)

            // Copying the holder values back makes the bean keep whatever was just read, so a
            // native raw value replaces the bean's stored value.
            states[index].level = holder.getStrength()
            states[index].size = holder.getSize()
            states[index].hardness = holder.getHardness()

            val strengthValue = states[index].level
            // Each value goes to the native raw slot when that slot's mode is 1; otherwise, or
            // with no native canvas, it goes to the matching callback.
            if (nativeCanvas == null) {
                onStrengthChanged(strengthValue)
            } else if (nativeCanvas.getMode(index, 0) == 1) {
                nativeCanvas.setRawValue(index, 0, strengthValue)
            } else {
                onStrengthChanged(strengthValue)
            }

            val sizeValue = states[index].size
            if (nativeCanvas == null) {
                onSizeChanged(sizeValue)
            } else if (nativeCanvas.getMode(index, 1) == 1) {
                nativeCanvas.setRawValue(index, 1, sizeValue)
            } else {
                onSizeChanged(sizeValue)
            }

            val hardnessValue = states[index].hardness
            if (nativeCanvas == null) {
                onHardnessChanged(hardnessValue)
            } else if (nativeCanvas.getMode(index, 2) == 1) {
                nativeCanvas.setRawValue(index, 2, hardnessValue)
            } else {
                onHardnessChanged(hardnessValue)
            }

            // Status 0: not selected, 1: selected and enabled, 2: selected but toggled off
            if (states[index].status.value == 0) {
                // Selecting a bean that was not selected clears every other bean to 0, so at most
                // one bean has a nonzero status after this branch.
                for ((i, state) in states.withIndex()) {
                    val nextStatus = if (i == index) 1 else 0
                    if (nextStatus == 1) {
                        holder.setPaintEnabled(true)
                    }
                    state.status.value = nextStatus
                }
                val strengthMode = nativeCanvas?.getMode(index, 0)
                holder.setStrengthEnabled(strengthMode == null || strengthMode == -1 || strengthMode == 1)
                val sizeMode = nativeCanvas?.getMode(index, 1)
                holder.setSizeEnabled(
                    when {
                        // With no usable native mode and more than three icons, size is disabled
                        // only for index 4; for example, five icons and index 4 give size false,
                        // and hardness below is also false for index 0 or 4. With three or fewer
                        // icons, the current flag is kept.
                        sizeMode == null || sizeMode == -1 -> if (strengthIcons.size <= 3) holder.isSizeEnabled() else index != 4
                        else -> sizeMode == 1
                    }
                )
                val hardnessMode = nativeCanvas?.getMode(index, 2)
                holder.setHardnessEnabled(
                    when {
                        hardnessMode == null || hardnessMode == -1 -> if (strengthIcons.size <= 3) holder.isHardnessEnabled() else index != 0 && index != 4
                        else -> hardnessMode == 1
                    }
                )
            } else {
                // Tapping the bean that is already selected flips the paint toggle and records it
                // as status 1 when on and status 2 when off.
                holder.setPaintEnabled(!holder.isPaintEnabled())
                states[index].status.value = if (holder.isPaintEnabled()) 1 else 2
            }

            // With three or fewer icons, this overrides whatever the selection branch set for
            // strength.
            if (strengthIcons.size <= 3) {
                holder.setStrengthEnabled(true)
            }

            val strengthEnable = holder.isStrengthEnabled()
            val sizeEnable = holder.isSizeEnabled()
            val hardnessEnable = holder.isHardnessEnabled()
            Logger3.logMessage(
                "BasicPaintAndSwapStateHolder",
                "isStrengthEnable = $strengthEnable, isSizeEnable = $sizeEnable, isHardnessEnable = $hardnessEnable, isActive = ${!strokeView.isEraserEnabled()}"
            )
            // The active index only moves when the canvas is already active (painting, not erasing).
            if (!strokeView.isEraserEnabled()) {
                strokeView.onPageChanged(index)
            }
            // The caller's hook gets the tapped index and the paint flag as it stands after the
            // toggle or selection above.
            function?.invoke(index, holder.isPaintEnabled())
        }
    }

    /**
     * All three values are seeded from stroke index 0, the bean that starts selected.
     */
    private val strength = mutableFloatStateOf(strokeView.getStrokeEndValue(0))
    private val size = mutableFloatStateOf(strokeView.getStrokeBase(0))
    private val hardness = mutableFloatStateOf(strokeView.getStrokeStartValue(0))
    private val strengthEnabled = mutableStateOf(
        (strokeView as? NativePaintCanvas)?.getMode(0, 0).let { it == null || it == -1 || it == 1 }
    )
    private val sizeEnabled = mutableStateOf(
        (strokeView as? NativePaintCanvas)?.getMode(0, 1).let { it == null || it == -1 || it == 1 }
    )
    /**
     * Unlike the strength and size flags, hardness starts enabled only for mode 1; a missing
     * canvas or mode -1 gives false.
     */
    private val hardnessEnabled = mutableStateOf((strokeView as? NativePaintCanvas)?.getMode(0, 2) == 1)
    private val paintEnabled = mutableStateOf(true)
    private val syncing = mutableStateOf(false)
    /**
     * Lazy because createStates needs this holder for the click callbacks; the list is built on
     * the first getStates or getActiveState call.
     */
    private val statesValue by lazy {
        createStates(
            icons,
            selectedIcons,
            texts,
            strokeView,
            this,
            function
        )
    }
    private var multiSelect = multiSelect
    /**
     * Cached index of the last bean found active; -1 means none is cached.
     */
    private var selectedIndex = -1

    fun getStrength(): Float = strength.floatValue

    fun getStates(): List<FunctionPanelBean> = statesValue

    fun getSize(): Float = size.floatValue

    fun getHardness(): Float = hardness.floatValue

    fun isPaintEnabled(): Boolean = paintEnabled.value

    fun setPaintEnabled(enabled: Boolean) {
        paintEnabled.value = enabled
    }

    fun isSizeEnabled(): Boolean = sizeEnabled.value

    fun isHardnessEnabled(): Boolean = hardnessEnabled.value

    fun isStrengthEnabled(): Boolean = strengthEnabled.value

    fun isSyncing(): Boolean = syncing.value

    fun setStrength(value: Float) {
        strength.floatValue = value
    }

    fun setSize(value: Float) {
        size.floatValue = value
    }

    fun setHardness(value: Float) {
        hardness.floatValue = value
    }

    fun setSizeEnabled(enabled: Boolean) {
        sizeEnabled.value = enabled
    }

    fun setHardnessEnabled(enabled: Boolean) {
        hardnessEnabled.value = enabled
    }

    fun setStrengthEnabled(enabled: Boolean) {
        strengthEnabled.value = enabled
    }

    fun setSyncing(enabled: Boolean) {
        syncing.value = enabled
    }

    /**
     * Tries the cached index first, then scans for the first bean with status 1 and caches it; a
     * bean with status 2 is not active, so a toggled-off selection gives null.
     */
    fun getActiveState(): FunctionPanelBean? {
        statesValue.getOrNull(selectedIndex)?.let { candidate ->
            if (candidate.status.value == 1) {
                return candidate
            }
        }
        for ((index, state) in statesValue.withIndex()) {
            if (state.status.value == 1) {
                selectedIndex = index
                return state
            }
        }
        selectedIndex = -1
        return null
    }

    fun applyToActive(action: (FunctionPanelBean) -> Unit) {
        getActiveState()?.let(action)
    }

    /**
     * These setters change only the bean's field, not the holder's Compose state or the canvas,
     * and do nothing when no bean is active.
     */
    fun setActiveStrength(value: Float) {
        applyToActive { state ->
            state.level = value
        }
    }

    fun setActiveHardness(value: Float) {
        // In multi-select mode every bean gets the hardness, whatever its status.
        if (multiSelect) {
            for (state in getStates()) {
                state.hardness = value
            }
        } else {
            applyToActive { state ->
                state.hardness = value
            }
        }
    }

    fun setActiveSize(value: Float) {
        applyToActive { state ->
            state.size = value
        }
    }
}
