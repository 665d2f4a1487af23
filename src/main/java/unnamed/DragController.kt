/*
 * Makes a dragged position stick to a lower limit. While free, a step that moves toward the limit
 * and would end within the snap distance is shortened so it lands exactly on the limit, and the
 * controller engages. While engaged, steps are held back in an accumulator until their sum reaches
 * the release threshold. update(value) sets the engaged flag from an absolute position without
 * haptic feedback.
 */
package unnamed

import kotlin.math.abs

open class DragController(
    var lowerLimitSupplier: () -> Float,
    var snapDistanceSupplier: () -> Float,
    var releaseThresholdSupplier: () -> Float
) {
    /**
     * Each read calls the supplier, so a changed limit takes effect on the next drag step.
     */
    val lowerLimit: Float get() = lowerLimitSupplier()
    val snapDistance: Float get() = snapDistanceSupplier()
    val releaseThreshold: Float get() = releaseThresholdSupplier()

    var engaged: Boolean = false
        private set
    open var value: Float = 0f
    var idle: Boolean = true

    companion object {
        /**
         * 吸附震动开关
         */
        @JvmStatic
        var vibrationEnabled = true
    }

    fun onRelease() {}

    fun resetState() {
        clearState()
    }

    open fun isLessThan(a: Float, b: Float) = a < b

    open fun isNear(a: Float, b: Float): Boolean {
        return abs(a - b) < 0.001
    }

    open fun distance(a: Float, b: Float) = abs(a - b)

    /**
     * While engaged, steps add up in value and 0 is returned, so the position holds. The step that
     * brings |value| to releaseThreshold disengages and passes through. With threshold 5, steps 2,
     * 2, 2 return 0, 0, 2.
     */
    open fun accumulateDrag(lower: Float, delta: Float): Float {
        value += delta
        return if (abs(value) >= releaseThreshold) {
            setEngaged(false, true)
            delta
        } else {
            0f
        }
    }

    open fun resolveDelta(lower: Float, delta: Float): Float {
        return if (delta > 0f) snapUp(lower, delta) else snapDown(lower, delta)
    }

    /**
     * A step that starts below the limit and ends within snapDistance of it, on either side, is
     * replaced by the exact gap. With limit 10, snap 2, lower 7 and delta 2: |9 - 10| = 1 ≤ 2, so
     * it engages and returns 3.
     */
    open fun snapUp(lower: Float, delta: Float): Float {
        if (isLessThan(lower, lowerLimit) && distance(lower + delta, lowerLimit) <= snapDistance) {
            setEngaged(true, true)
            return lowerLimit - lower
        }
        return delta
    }

    open fun snapDown(lower: Float, delta: Float): Float {
        if (isLessThan(lowerLimit, lower) && distance(lower + delta, lowerLimit) <= snapDistance) {
            setEngaged(true, true)
            return lowerLimit - lower
        }
        return delta
    }

    open fun clearState() {
        value = 0f
        idle = true
    }

    /**
     * A call with the current state does nothing, so haptics fire once per engagement. Engaging
     * also clears the accumulated drag.
     */
    fun setEngaged(state: Boolean, needFeedback: Boolean) {
        if (state == engaged) return
        engaged = state
        if (engaged) {
            if (vibrationEnabled && needFeedback) {
                Haptics.vibrate(15)
            }
            resetState()
        } else {
            onRelease()
        }
    }

    open fun update(lower: Float, delta: Float): Float {
        if (lower.isNaN() || delta.isNaN()) return 0f
        idle = false
        if (delta == 0f) return 0f
        return if (engaged) accumulateDrag(lower, delta)
        else resolveDelta(lower, delta)
    }

    fun update(value: Float) {
        idle = false
        setEngaged(isNear(value, lowerLimit), false)
    }
}
