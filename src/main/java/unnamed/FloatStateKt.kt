/*
 * Bridges an EasedFloatAnimator into a Compose FloatState. A LaunchedEffect keyed on the animator
 * starts it on the first frame and copies valueAt into the state on each frame until it finishes.
 * It then settles the state on the final value and calls the listener once.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SnapSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis

@Composable
internal fun EasedFloatAnimator.asState(spec: AnimationSpec<Float> = SnapSpec(), function: () -> Unit): FloatState {
    val anim = this
    val floatState = remember(anim) { mutableFloatStateOf(anim.current) }
    // Holds the latest lambda, so that after a recomposition with a new callback, the new callback
    // is the one invoked at the end.
    val finishedListener = rememberUpdatedState(function)
    LaunchedEffect(anim) {
        withFrameMillis { frameTimeMillis ->
            anim.start(frameTimeMillis)
        }
        while (!anim.isFinished) {
            withFrameMillis { frameTimeMillis ->
                if (!anim.isFinished) floatState.floatValue = anim.valueAt(frameTimeMillis)
            }
        }

        val afterValue = anim.valueAt()
        if (afterValue == floatState.floatValue) {
            finishedListener.value.invoke()
            return@LaunchedEffect
        }

        // A SnapSpec with no delay jumps straight to the end value; any other spec animates there
        // from the last sampled value.
        if (spec is SnapSpec && spec.delay <= 0) {
            floatState.floatValue = afterValue
            finishedListener.value.invoke()
            return@LaunchedEffect
        }
        val animatedFloat = Animatable(floatState.floatValue)
        animatedFloat.animateTo(targetValue = afterValue, animationSpec = spec) {
            floatState.floatValue = value
        }

        finishedListener.value.invoke()
        return@LaunchedEffect
    }
    return floatState
}
