/*
 * Pushes each observed parameter value into the slider held in the shared Ref, and updates
 * hasDragged only when the rounded value switches between zero and nonzero.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.node.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

class SliderValueCollector2(
    private val sliderStateRef: Ref<PainterSliderState?>,
    private val hasDragged: MutableState<Boolean>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        sliderStateRef.value?.coerceAndSetValue(value)

        val dragged = value.roundToInt() != 0
        if (dragged != hasDragged.value) {
            hasDragged.value = dragged
        }
    }
}
