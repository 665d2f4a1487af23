package unnamed

import kotlinx.coroutines.flow.StateFlow

/** A plain slider over [valueRange] in steps of [step] (the watermark panel's size, spacing, outline). */
class IndexedSlider(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float = valueRange.start,
    step: Float = 0f,
) : BaseSlider(valueRange, value, step) {

    /** The value as a flow, for labels that follow the slider. */
    fun getValueFlow(): StateFlow<Float> = getValueStateFlow()
}
