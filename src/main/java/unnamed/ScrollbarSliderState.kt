/*
 * Adapts a Compose ScrollState to a scrollbar slider. valueState is the thumb's start as a
 * fraction of the track, and maxOffsetState is used as the thumb's length fraction. Presses and
 * drags write a clamped thumb position into mutableValueState. That position is converted to a
 * pixel offset, and the scroll is launched on scope.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollbarSliderState(
    private val maxOffsetState: State<Float>,
    private val valueState: State<Float>,
    private val enabledState: State<Boolean>,
    private val draggingState: MutableState<Boolean>,
    private val mutableValueState: MutableState<Float>,
    private val modeState: State<ScrollMode>,

    private val scrollState: ScrollState,
    private val scope: CoroutineScope,
) : SliderState2<Float> {
    override fun getValue(): Float {
        return fractionToValue(valueState.value)
    }

    override fun isDragging(): State<Boolean> {
        return enabledState
    }

    // Maps a thumb position fraction to the fraction of the scrollable range.
    private fun fractionToValue(fraction: Float): Float {
        // Example: a thumb length of 0.25 leaves 0.75 of travel, so a thumb at 0.3 maps to 0.4 of
        // the scroll range. A full-length thumb returns the fraction unchanged, which avoids
        // dividing by zero.
        val maxOffset = 1f - maxOffsetState.value
        return if (maxOffset == 0f) fraction else (fraction / maxOffset).coerceAtLeast(0f)
    }

    override val isActive: State<Boolean> = draggingState

    private fun setClampedValue(candidate: Float) {
        val maxOffset = (1f - maxOffsetState.value).coerceAtLeast(0f)
        mutableValueState.value = candidate.coerceIn(0f, maxOffset)
    }

    // Full mode jumps to the pressed position; Thumb mode only starts dragging on the thumb itself.
    override fun onPress(position: Float, size: Float) {
        val clickValue = position / size
        val currentValue = valueState.value
        // Example: a thumb at 0.2 with length 0.3 covers clicks from 0.2 to 0.5 of the track.
        val onThumb = currentValue <= clickValue && clickValue <= maxOffsetState.value + currentValue
        when (modeState.value) {
            ScrollMode.Full -> {
                if (onThumb) {
                    setClampedValue(currentValue)
                } else scrollTo(clickValue)
                draggingState.value = true
            }

            ScrollMode.Thumb -> {
                if (onThumb) {
                    setClampedValue(currentValue)
                    draggingState.value = true
                }
            }

            else -> {}
        }
    }

    override fun offset(): State<Float> {
        return maxOffsetState
    }

    private fun scrollTo(value: Float) {
        setClampedValue(value)
        scrollState.apply {
            // maxValue times the stored thumb fraction goes through the same travel scaling and is
            // truncated to whole pixels before the asynchronous scroll.
            val newValue = fractionToValue(maxValue * mutableValueState.value).toInt()
            scope.launch {
                scrollTo(newValue)
            }
        }
    }

    override fun onDrag(position: Float, size: Float) {
        // The position fraction is added to the last stored thumb position, so each call moves the
        // thumb relative to the previous one.
        if (isActive.value) scrollTo(mutableValueState.value + position / size)
    }

    override fun getProgress(): State<Float> {
        return valueState
    }

    override fun reset() {
        draggingState.value = false
    }

}
