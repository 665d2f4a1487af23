/*
 * Passes each emitted number, converted to Float, to the shadow color state's setHue.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class SliderValueCollector3<T : Number>(
        private val state: WatermarkState) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        emitSliderValue(value.toFloat())
    }

    suspend fun emitSliderValue(value: Float) {
        state.shadowColorState.setHue(value)
    }
}
