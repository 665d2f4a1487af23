/*
 * Holds an animated slide offset for one edge. It starts at endOffset for Bottom or End and at 0
 * otherwise. Suspend methods run in the caller's coroutine, while the Async variants launch in
 * scope and return at once.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

class SlideOffsetState(
    val startOffset: Float,
    val endOffset: Float,
    val edge: Side,
    val scope: CoroutineScope,
    val onSettled: ((SlideOffsetState) -> Unit)?
) {
    val offset: Animatable<Float, AnimationVector1D> =
        Animatable(if (edge == Side.Bottom || edge == Side.End) endOffset else 0f)
    val reversed: Boolean = edge.isReversed()
    val currentValue: Float get() = offset.value
    /**
     * With start 0, end 200 and a current value of -50, progress is 0.25. The absolute value makes
     * the direction irrelevant.
     */
    val progress: Float get() = (currentValue / (endOffset - startOffset)).absoluteValue

    suspend fun snapTo(value: Float) = offset.snapTo(value)
    fun snapToAsync(value: Float) {
        scope.launch { offset.snapTo(value) }
    }

    suspend fun animateTo(value: Float) {
        offset.animateTo(value)
    }

    fun animateToAsync(value: Float) {
        scope.launch { offset.animateTo(value) }
    }

    /**
     * Only runs the optional callback. Nothing in this class calls it, so callers decide when the
     * slide counts as settled.
     */
    fun notifySettled() {
        onSettled?.invoke(this)
    }

}
