package unnamed

import com.ralbenex.newphotofix.controller.adjust.HSLBean

/**
 * The adjust page's parameter values. They live in the slider states of one palette store: the
 * basic sliders (ids 0-6), the tone sliders (7-10), the effect sliders (11-13) and one HSL state
 * per colour. Values are read and written by the parameter ids of [AdjustKeyMapper].
 */
class PresetRepository {

    /** The palette store whose states hold the values; its HSL states are keyed by colour index. */
    val colorAdjust = FilterPaletteStore()

    private val valueStates: List<AdjustmentState>
        get() = listOf(colorAdjust.secondSliderState, colorAdjust.tonePalette, colorAdjust.firstSliderState)

    /** The page shows and edits this repository's own store. */
    fun createPaletteStore(): FilterPaletteStore = colorAdjust

    fun reset() {
        valueStates.forEach { it.reset() }
        colorAdjust.forEachPalette { _, state -> state.reset() }
    }

    /** Sets the slider whose label maps to [key]; unknown keys are ignored. */
    fun setValue(key: Int, value: Float) {
        for (state in valueStates) {
            val label = state.adjustLabelIds.firstOrNull { AdjustKeyMapper.toAdjustKey(it) == key } ?: continue
            state.setValueByLabel(label, value)
            return
        }
    }

    /** The value of the slider whose label maps to [key]; 0 for unknown keys. */
    fun getValue(key: Int): Float {
        for (state in valueStates) {
            val index = state.adjustLabelIds.indexOfFirst { AdjustKeyMapper.toAdjustKey(it) == key }
            if (index >= 0) return state.states[index].value
        }
        return 0f
    }

    /** The HSL state of colour [color]. */
    fun getItem(color: Int): ImageFixAdjustState = colorAdjust.states.getValue(color)

    /** Copies hue, saturation and lightness of [bean] into the HSL state of colour [color], if any. */
    fun setHsl(color: Int, bean: HSLBean) {
        val state = colorAdjust.states[color] ?: return
        state.hueState.floatValue = bean.tint
        state.saturationState.floatValue = bean.saturation
        state.lightnessState.floatValue = bean.brightness
    }
}
