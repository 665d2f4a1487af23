package unnamed

import com.ralbenex.newphotofix.controller.adjust.HSLBean

/**
 * The parameter set of [repository] as a saved adjust record: every slider that differs from 0
 * (by adjust key), one HSL entry per colour whose hue, saturation or lightness is changed, and the
 * selected preset's name.
 */
fun createAdjustPresetData(repository: PresetRepository, presetName: String?): AdjustPresetData {
    val values = LinkedHashMap<Int, Float>()
    val store = repository.colorAdjust
    store.secondSliderState.collectNonZero(values)
    store.tonePalette.collectValues(values)
    store.firstSliderState.collectValues(values)
    val hsl = store.states.filter { it.value.hasChanges() }.map { (color, state) ->
        HSLBean().apply {
            targetColor = color
            tint = state.hueState.floatValue
            saturation = state.saturationState.floatValue
            brightness = state.lightnessState.floatValue
        }
    }
    return AdjustPresetData(values, hsl, presetName)
}

/** True when any slider or HSL value of the repository differs from 0. */
fun PresetRepository.hasChanges(): Boolean =
    createAdjustPresetData(this, null).let { it.colorAdjustments.isNotEmpty() || it.hslData.isNotEmpty() }
