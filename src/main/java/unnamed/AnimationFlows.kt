/*
 * Turns a stream of target values into a stream of animated in-between values. Each distinct
 * target cancels the running animation through collectLatest and restarts from the last emitted
 * value, reusing a copy of the previous AnimationState so velocity carries over;
 * AndroidUiDispatcher.Main provides the frame clock that animateTo needs.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.copy
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

fun Rect.isZero(): Boolean {
    return left == 0f && top == 0f && right == 0f && bottom == 0f
}

fun Flow<Rect>.animateRectFlow(
    spec: AnimationSpec<Rect> = spring(),
): Flow<Rect> {
    // The zero test gets the velocity, so a Rect velocity with all four edges at 0f counts as at
    // rest.
    return animateFlow(Rect.VectorConverter, spec) {
        it.isZero()
    }
}

fun <T, V : AnimationVector> Flow<T>.animateFlow(
    converter: TwoWayConverter<T, V>,
    spec: AnimationSpec<T> = spring(),
    zero: (T) -> Boolean,
): Flow<T> = channelFlow {
    var lastValue: T? = null
    var animationState: AnimationState<T, V>? = null

    this@animateFlow.distinctUntilChanged().collectLatest { targetValue ->
        val currentValue = lastValue ?: targetValue
        val state = animationState?.copy() ?: AnimationState(converter, currentValue)

        // On the first element lastValue is null, so the target is emitted at once without
        // animating.
        if (currentValue == targetValue) {
            lastValue = targetValue
            send(targetValue)
        } else {
            val skipAnimation = zero(state.velocity)
            animationState = state
            // A zero velocity starts the animation as non-sequential; otherwise it continues as
            // sequential from the copied state.
            state.animateTo(targetValue, animationSpec = spec, sequentialAnimation = !skipAnimation) {
                val newValue = this.value
                if (trySend(newValue).isFailure) {
                    return@animateTo
                }

                lastValue = newValue
            }
            send(targetValue)
            lastValue = targetValue
        }
    }
}.flowOn(AndroidUiDispatcher.Main)
