/*
 * Receives each emitted Float and passes it straight to coerceAndSetValue on the wrapped slider
 * state.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class SliderValueCollector(private val state: PainterSliderState) : FlowCollector<Float> {
    private suspend fun updateSliderValue(value: Float) {
        state.coerceAndSetValue(value)
    }

    override suspend fun emit(value: Float) {
        updateSliderValue(value)
    }
}
