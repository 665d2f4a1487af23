/*
 * Three suspend helpers animate a float from a start value to a target over a fixed duration,
 * paced by the MonotonicFrameClock in the calling coroutine's context, which must be present. On
 * each frame they turn the elapsed time into a fraction, run it through the easing curve and map
 * it onto the range. One reports each value to a callback, one writes a MutableState, and one is
 * inlined with a crossinline callback. Once the duration has passed, each one delivers exactly the
 * target value.
 */
@file:OptIn(androidx.compose.runtime.ExperimentalComposeApi::class)

package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.monotonicFrameClock
import kotlin.coroutines.coroutineContext
import kotlin.math.min

/**
 * 通过帧时钟驱动的浮点数范围动画
 * @param from 起始值
 * @param to 目标值
 * @param durationMillis 动画时长（毫秒）
 * @param easing 缓动曲线
 * @param onUpdate 值更新回调
 */
suspend fun animateFloatValue(
    from: Float,
    to: Float,
    durationMillis: Int,
    easing: EasingCurve,
    onUpdate: (Float) -> Unit
) {
    val startTime = System.nanoTime()
    val clock = coroutineContext.monotonicFrameClock
    val range = to - from
    // A duration of 300 ms becomes 300_000_000 ns, and multiplying by a Long literal keeps the
    // product in Long.
    val durationNanos = durationMillis * 1_000_000L

    while (System.nanoTime() <= startTime + durationNanos) {
        // The wall-clock check runs before each frame, so the last frame can arrive after the end;
        // the min clamps elapsed so the fraction never goes above 1.
        clock.withFrameNanos { frameTime ->
            val elapsed = min(frameTime - startTime, durationNanos).toFloat()
            // With a 300 ms duration and a frame 150 ms after start, the curve receives 0.5, and
            // the easing decides how far along the output is.
            val progress = easing.getInterpolation(elapsed / durationNanos)
            val currentValue = from + (range * progress)
            onUpdate(currentValue)
        }
    }
    // The final call after the loop makes the last reported value exactly to, even if the last
    // eased frame fell short of it.
    onUpdate(to)
}

/**
 * 直接修改 MutableState<Float> 的动画效果
 * @param state 要修改的状态对象
 * @param to 目标值
 * @param durationMillis 动画时长（默认300ms）
 * @param easing 缓动曲线（默认减速效果）
 */
suspend fun animateStateFloat(
    state: MutableState<Float>,
    to: Float,
    durationMillis: Int = 300,
    easing: EasingCurve = DecelerateEasing()
) {
    // from is read only once, so anything else that writes to state during the animation is
    // overwritten on the next frame.
    val from = state.value
    val startTime = System.nanoTime()
    val clock = coroutineContext.monotonicFrameClock
    val range = to - from
    val durationNanos = durationMillis * 1_000_000L

    while (System.nanoTime() <= startTime + durationNanos) {
        clock.withFrameNanos { frameTime ->
            val elapsed = min(frameTime - startTime, durationNanos).toFloat()
            val progress = easing.getInterpolation(elapsed / durationNanos)
            state.value = from + (range * progress)
        }
    }
    // This assignment makes the state end on exactly to, whatever value the last frame produced.
    state.value = to
}

/**
 * 浮点数范围动画（内联版本）
 * @param from 起始值
 * @param to 目标值
 * @param durationMillis 动画时长
 * @param easing 缓动曲线
 * @param onUpdate 值更新回调
 */
suspend inline fun animateFloatInline(
    from: Float,
    to: Float,
    durationMillis: Int,
    easing: EasingCurve = DecelerateEasing(),
    crossinline onUpdate: (Float) -> Unit
) {
    val startTime = System.nanoTime()
    val clock = coroutineContext.monotonicFrameClock
    val range = to - from
    val durationNanos = durationMillis * 1_000_000L

    while (System.nanoTime() <= startTime + durationNanos) {
        // onUpdate runs inside the withFrameNanos lambda, which is why it must be crossinline: it
        // cannot do a non-local return from the caller.
        clock.withFrameNanos { frameTime ->
            val elapsed = min(frameTime - startTime, durationNanos).toFloat()
            val progress = easing.getInterpolation(elapsed / durationNanos)
            val currentValue = from + (range * progress)
            onUpdate(currentValue)
        }
    }
    onUpdate(to)
}
