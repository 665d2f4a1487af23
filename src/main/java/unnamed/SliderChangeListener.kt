/*
 * Connects one seek bar to one adjustment label. User moves are converted from slider position to
 * a value, stored in the AdjustmentState and reported with the label's adjust key; drag start and
 * end are reported by key alone.
 */
package unnamed

import androidx.compose.runtime.State

class SliderChangeListener(
    private val interpolator: FloatMapper?,
    private val adjustState: AdjustmentState,
    private val index: Int,
    private val onValueState: State<(Int, Float) -> Unit>,
    private val onStartState: State<(Int) -> Unit>,
    private val onEndState: State<(Int) -> Unit>
) : EffectListener {
    /**
     * Changes not triggered by the user are dropped. The state is written before the value
     * callback runs, so that callback sees the new value.
     */
    override fun onValueChanged(slider: RangeSliderIcon, range: Float, isUserTriggered: Boolean) {
        if (isUserTriggered) {
            val value = fromPosition(interpolator, range)
            adjustState.setValueByLabel(adjustState.adjustLabelIds[index], value)
            onValueState.value.invoke(AdjustKeyMapper.toAdjustKey(adjustState.adjustLabelIds[index]), value)
        }
    }
    override fun onStart(slider: RangeSliderIcon) {
        onStartState.value.invoke(AdjustKeyMapper.toAdjustKey(adjustState.adjustLabelIds[index]))
    }
    override fun onEnd(slider: RangeSliderIcon) {
        onEndState.value.invoke(AdjustKeyMapper.toAdjustKey(adjustState.adjustLabelIds[index]))
    }
}
