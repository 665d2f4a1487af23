/*
 * Maps a horizontal drag onto an angle: a pixel offset is stored, and the angle is read from it as
 * -offset divided by the step width in pixels. Drags go through drag, then the 15° snap filter in
 * consumeDragDelta, then applyScrollDelta. applyScrollDelta clamps the offset, vibrates on grid
 * angles and reports the clamped angle to the controller. All movement runs inside sessions of one
 * ScrollableState, so drags, flings and programmatic sets exclude each other by MutatePriority.
 * After a fling, a settle animation pulls an out-of-range offset back to the nearest range end.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.copy
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AngleController
import unnamed.Haptics

class AngleStepSliderState(
    val stepWidth: Dp = 8.dp,
    val angleRange: IntRange = -45..45
) : DraggableState, Density {
    /**
     * With the default range and a 16px step, maxOffset is 720 (angle -45) and minOffset is -720
     * (angle 45). These are getters, so they follow the current density.
     */
    private val maxOffset get() = -angleRange.first * stepWidth.toPx()
    private val minOffset get() = -angleRange.last * stepWidth.toPx()
    private val offsetState = mutableFloatStateOf(0f)
    /**
     * Used until setDensity is called. Because offset is kept in pixels, a later density change
     * reads the same offset as a different angle.
     */
    private var baseDensity: Density = Density(1f, 1f)
    /**
     * Read as dp in applyScrollDelta. It lets the offset overshoot each end of the range by this
     * much before deltas stop being consumed.
     */
    private val boundsPadding: Float = 50f

    val offset: Float get() = offsetState.floatValue

    // 磁吸吸附：累积小移动只在真正越过半格时才跳到下一格，过滤抖动
    private var snapResidual = Float.NaN
    private val snapThreshold = stepWidth / 2f

    // 缓存上次上报值，相同则不再上报。
    private var lastReportedValue = Float.NaN

    // 手势计数：第一个手势开始时与最后一个手势结束时各通知一次 controller。
    private var activeGestureCount = 0

    // 上次震动时所在的 15° 整格；Int.MIN_VALUE 表示当前不在整格上。
    private var lastSnapAngle = 0

    var controller: AngleController? = null
        set(value) {
            field = value
            // Clearing the cache to NaN, which equals nothing, makes the next change always reach
            // a newly set controller.
            lastReportedValue = Float.NaN
        }

    // 松手速度不超过该值时不做惯性，直接收口。
    private val flingThreshold = 10f

    /**
     * The decay ends once speed drops below 10.
     */
    private val flingDecay: DecayAnimationSpec<Float> = exponentialDecay(absVelocityThreshold = 10f)
    val angle
        get() = offsetToAngle(offset)
    /**
     * Only clamped, not rounded. In the padding zone the raw angle lies outside the range and this
     * pins it to the nearer end.
     */
    val coercedAngle get() = angle.coerceIn(angleRange.first.toFloat(), angleRange.last.toFloat())

    internal fun offsetToAngle(offset: Float) = -offset / stepWidth.toPx()

    private fun angleToOffset(angle: Float) = -angle * stepWidth.toPx()

    /**
     * Writes the raw offset with no clamping, haptics or controller report; only applyScrollDelta
     * does those.
     */
    internal fun setOffset(value: Float) {
        offsetState.floatValue = value
    }

    internal fun setDensity(value: Density) {
        baseDensity = value
    }

    private fun notifyAngleChanged() {
        val ctrl = controller ?: return
        val c = coercedAngle
        // 值未变化不再上报
        if (c == lastReportedValue) return
        lastReportedValue = c
        ctrl.onAngleChanged(c)
    }

    // 手势开始 / 结束；计数保证可重入。
    internal fun beginGesture() {
        // The controller hears a start only on the 0→1 transition and an end only on 1→0, so
        // nested gestures produce one pair.
        activeGestureCount++
        if (activeGestureCount == 1) controller?.onGestureStart()
    }

    internal fun endGesture() {
        activeGestureCount--
        if (activeGestureCount == 0) controller?.onGestureEnd()
    }

    // 在 scroll 会话内把点位直接设为目标角度。
    suspend fun scrollToOffset(
        angle: Float,
        priority: MutatePriority = MutatePriority.UserInput
    ) {
        // Running inside a scroll session orders this against drags and flings by priority, but it
        // skips applyScrollDelta, so no vibration or report follows.
        _scrollableState.scroll(priority) {
            setOffset(angleToOffset(angle))
        }
    }

    private val _scrollableState = ScrollableState { delta -> applyScrollDelta(delta) }

    fun setAngle(angle: Float) {
        // Starting a UserInput session while one is running cancels a session of equal or lower
        // priority, such as a fling started with the default priority.
        if (_scrollableState.isScrollInProgress) {
            // 滚动进行中：排到下一个 scroll 会话中再设置。
            GlobalScope.launch(AndroidUiDispatcher.Main) {
                _scrollableState.scroll(MutatePriority.UserInput) {
                    setOffset(angleToOffset(angle))
                }
            }
        } else {
            // 静止时立即同步。
            setOffset(angleToOffset(angle))
        }
    }

    /**
     * Pulls the offset into range without rounding. Example: offset 800 at a 16px step is -50°,
     * which is coerced to -45°, giving offset 720.
     */
    suspend fun snapToCurrentAngle() = _scrollableState.scroll {
        setOffset(angleToOffset(coercedAngle))
    }

    /**
     * 按像素增量移动 offset（可越出角度范围至多 boundsPadding），返回实际消耗的增量。
     */
    private fun applyScrollDelta(pixels: Float): Float {
        val old = offset
        val padding = boundsPadding.dp.toPx()
        // At a padded edge the consumed delta is 0, which fling reads as hitting a wall.
        val newOffset = (old + pixels).coerceIn(minOffset - padding, maxOffset + padding)
        val delta = newOffset - old
        if (delta == 0f) return delta
        setOffset(newOffset)
        tickOnStep(newOffset)
        notifyAngleChanged()
        return delta
    }


    // 15° 整格磁吸：刚进入整格半格范围内时吸附到整格；之后的移动累积进残差，
    // 残差限定在 ±半格，只有超出部分才继续移动。
    internal fun consumeDragDelta(delta: Float): Float {
        val old = offset
        val newValue = old + delta
        // coerceIn makes the padding zone count as the end angle, so by default ±45 also snaps
        // there.
        val angle = offsetToAngle(newValue).roundToInt().coerceIn(angleRange)
        if (angle % 15 == 0) {
            if (snapResidual.isNaN()) {
                // 刚进入整格：草拟吸附
                val tentative = angleToOffset(angle.toFloat())
                // Example with a 16px step (8px threshold): old -228 plus delta -6 gives -234,
                // which rounds to 15°. The tentative offset -240 is 6px away, so the method
                // returns -12 and the offset lands on -240.
                return if (abs(tentative - newValue) < snapThreshold.toPx()) {
                    snapResidual = 0f
                    tentative - old
                } else delta
            }
            // 累积 + clamp：残差限定在 ±半格，只返回超出的部分
            val oldResidual = snapResidual
            snapResidual = (snapResidual + delta).coerceIn(-snapThreshold.toPx(), snapThreshold.toPx())
            // Starting from residual 0, a delta of -5 is fully absorbed and 0 is returned. A
            // further -5 clamps the residual at -8, so 3 is absorbed and -2 passes through.
            return delta - (snapResidual - oldResidual)
        }
        snapResidual = Float.NaN // 非整格复位
        return delta
    }

    // 吸附震动：角度到达新的 15° 整格时震动一次；离开整格后复位 lastSnapAngle。
    private fun tickOnStep(offset: Float) {
        val angle = offsetToAngle(offset).roundToInt()
        // The starting value 0 means resting at 0° does not vibrate until the angle leaves the
        // grid and returns.
        if (angle == lastSnapAngle) return
        if (angle % 15 == 0) {
            lastSnapAngle = angle
            Haptics.vibrate(5)
        } else {
            lastSnapAngle = Int.MIN_VALUE // 离开吸附区，允许下一格重新触发
        }
    }

    override suspend fun drag(
        dragPriority: MutatePriority,
        block: suspend DragScope.() -> Unit
    ) {
        // The caller's block gets dragScope, so each dragBy is filtered by the snap before
        // reaching applyScrollDelta.
        _scrollableState.scroll(dragPriority) { dragScope.block() }
    }


    override fun dispatchRawDelta(delta: Float) {
        // Goes straight to applyScrollDelta, bypassing the 15° snap.
        _scrollableState.dispatchRawDelta(delta)
    }

    // 每个拖拽位移先经 consumeDragDelta（15° 磁吸）再分发。
    private val dragScope: DragScope = object : DragScope {
        override fun dragBy(pixels: Float) {
            _scrollableState.dispatchRawDelta(consumeDragDelta(pixels))
        }
    }

    // 松手惯性：在 scroll 会话内做衰减动画，撞到边界时取消，结束后收口回角度范围内。
    suspend fun fling(velocity: Float) {
        // 低速松手：不做惯性，直接收口。
        if (abs(velocity) <= flingThreshold) {
            settleIntoRange(null)
            return
        }
        val start = offset
        val state = AnimationState(start, velocity)
        try {
            _scrollableState.scroll {
                var previous = offset
                state.animateDecay(flingDecay) {
                    val rawDelta = value - previous
                    // ScrollScope.scrollBy feeds applyScrollDelta directly, so a fling skips the
                    // snap but still vibrates and reports.
                    val moved = scrollBy(rawDelta)
                    // Advancing by the consumed amount, not the animation value, leaves a gap
                    // exactly when the edge clamps.
                    previous += moved
                    // 有增量却没有消耗：撞到边界，取消惯性
                    if (value != previous && moved == 0f) {
                        // As a CancellationException this ends both animateDecay and the scroll
                        // session. It is caught below, so settling still runs with the state's
                        // last velocity.
                        throw CancelAnimateException()
                    }
                }
            }
        } catch (e: CancelAnimateException) {
        }
        settleIntoRange(state)
    }

    // 角度越界时动画拉回到范围边界；传入惯性状态时沿用其速度。
    private suspend fun settleIntoRange(animationState: AnimationState<Float, AnimationVector1D>?) {
        // Inside the range nothing happens, and the offset is not rounded to a step.
        if (!(angle >= angleRange.first && angle <= angleRange.last)) {
            val state =
                animationState?.run {
                    // Keeps the fling velocity but restarts from the consumed offset, because the
                    // decay value may have run ahead of it.
                    copy(value = offset)
                } ?: AnimationState(offset, 0f)
            val minBounds = minOffset
            val maxBounds = maxOffset

            _scrollableState.scroll {
                var termPreviousData = offset
                val termTargetData =
                    offset.coerceIn(
                        minimumValue = minBounds,
                        maximumValue = maxBounds
                    )
                // Each spring frame goes through scrollBy like the fling. The target stays inside
                // the padded bounds, so it is fully consumed.
                state.animateTo(termTargetData) {
                    val delta = value - termPreviousData
                    val consumed = scrollBy(delta)
                    termPreviousData += consumed
                }
            }
        }
    }

    /**
     * Every Dp/px conversion in this class goes through baseDensity.
     */
    override val density: Float get() = baseDensity.density
    override val fontScale: Float get() = baseDensity.fontScale
    override fun TextUnit.toDp(): Dp = with(baseDensity) { toDp() }
    override fun Dp.toSp(): TextUnit = with(baseDensity) { toSp() }

    class CancelAnimateException : CancellationException("CancelAnimate")
}
