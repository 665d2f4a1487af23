/*
 * Animates a float from the start of a range toward a capped target over a fixed duration, using
 * uptime timestamps. start() records the start time once. valueAt() maps elapsed time through an
 * easing curve and never returns less than its highest earlier result. current reads that cached
 * value without advancing it. The eased fraction is capped at the target, so the range end is
 * reached only through finish(), after which every read returns it.
 */
package unnamed

import android.os.SystemClock
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.pow
import kotlin.ranges.ClosedFloatingPointRange

internal class EasedFloatAnimator(
    private val durationMillis:Long,
    private val range:ClosedFloatingPointRange<Float> = 0f..1f,
    private val targetValue:Float = range.start + (range.endInclusive - range.start) * 0.990f,
    private val easing:Int = 4,
) {
    private var currentValue = range.start
    /**
     * Highest value valueAt has produced so far; later results are held at or above it.
     */
    private var peakValue = range.start
    private var startTime = 0L
    private var lastTime = 0L
    private var started = false
    private var finished = false

    private fun applyEasing(fraction: Float): Float {
        return when (easing) {
            1 -> 1f - (1f - fraction).pow(2)
            2 -> fraction.pow(2)
            3 -> {
                if (fraction < 0.5f) 2f * fraction * fraction
                else 1f - (-2f * fraction + 2f).pow(2) / 2f
            }

            // Exponential ease-out; at fraction 1 it gives about 0.989, just under the default
            // 0.99 cap.
            4 -> 1f-exp(-4.5f * fraction)
            else -> fraction
        }
    }

    val isFinished: Boolean
        get() = finished

    val current: Float
        get() {
            return if (finished) range.endInclusive
            else if (!started) range.start
            else currentValue
        }


    /**
     * Ignored once started or finished, so the first start time sticks.
     */
    fun start(time:Long = SystemClock.uptimeMillis()) {
        if (!started && !finished) {
            started = true
            startTime = time
            lastTime = startTime
            peakValue = range.start
        }
    }

    fun finish() {
        finished = true
        started = false
        currentValue = range.endInclusive
    }

    fun valueAt(time: Long = SystemClock.uptimeMillis()): Float {
        return if (finished) range.endInclusive
        else if (!started) range.start
        else {
            lastTime = max(time, lastTime)                  //防止时间回退
            val value = interpolate(lastTime)               //根据当前时间计算动画值
            if (value >= peakValue) {                       // 如果动画值大于等于峰值,更新当前值和峰值
                currentValue = value
                peakValue = value
            } else {
                currentValue = peakValue                    // 否则更新当前值为峰值
            }
            currentValue
        }
    }

    // 根据当前时间计算动画值
    private fun interpolate(time:Long):Float {
        // 计算当前时间在总动画时间中的比例
        val fraction:Float = ((time - startTime).toFloat() / durationMillis).coerceIn(0f, 1f)
        // 应用缓动函数
        val eased:Float = applyEasing(fraction)
            .coerceAtMost((targetValue - range.start) / (range.endInclusive - range.start))
            .coerceIn(0f, 1f)

        // 计算插值后的结果
        return range.start + eased * (range.endInclusive - range.start)
    }
}
