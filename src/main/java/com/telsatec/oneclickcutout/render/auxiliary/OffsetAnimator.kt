/*
 * Snaps a dragged value onto a target position. While free, each step passes the velocity through
 * unless the next position would land within snap range of a target it is approaching; then it
 * returns the exact jump to the target and latches. While latched, velocity adds up in offset and
 * is held back until its size reaches the stop threshold, which releases the latch. Target, range
 * and threshold are providers read again on every call.
 */
package com.telsatec.oneclickcutout.render.auxiliary

import unnamed.Haptics
import kotlin.math.abs

open class OffsetAnimator(
    target: () -> Float,
    snapRange: () -> Float,
    stopThreshold: () -> Float,
) {

    var idle = true
        private set

    fun setSnapRange(provider: () -> Float) {
        snapRange = provider
    }

    fun setTarget(provider: () -> Float) {
        target = provider
    }

    fun setStopThreshold(provider: () -> Float) {
        stopThreshold = provider
    }

    fun setIdle(idle: Boolean) {
        this.idle = idle
    }

    var snapRange = snapRange
        private set

    var target = target
        private set

    var stopThreshold = stopThreshold
        private set

    val snapRangeValue: Float
        get() = snapRange()

    val targetValue: Float
        get() = target()

    val stopThresholdValue: Float
        get() = stopThreshold()

    open var offset: Float = 0f

    var active = false
        private set

    fun update(position: Float) {
        idle = false
        // Sets the latch from the position alone, within 0.001 of the target, and never vibrates.
        setActive(isNear(position, target()), false)
    }

    open fun isNear(a: Float, b: Float) = abs(a - b) < 0.001

    open fun update(position: Float, velocity: Float): Float {
        if (position.isNaN() || velocity.isNaN()) return 0f
        idle = false
        // A zero velocity returns 0 and leaves the latch and offset unchanged.
        if (velocity == 0f) return 0f
        return if (active) {
            applyDrag(position, velocity)
        } else {
            step(position, velocity)
        }
    }

    open fun applyDrag(position: Float, velocity: Float): Float {
        offset += velocity
        // With threshold 20 and velocities 8, 8, 8, offset reaches 24 on the third step, which
        // unlatches and passes through 8.
        if (abs(offset) >= stopThreshold()) {
            setActive(false)
            return velocity
        }
        return 0f
    }

    open fun step(position: Float, velocity: Float): Float = if (velocity > 0) {
        settleUpward(position, velocity)
    } else {
        settleDownward(position, velocity)
    }

    open fun settleDownward(position: Float, velocity: Float): Float {
        // Forward distance is negative
        return if (isBefore(target(), position) &&
            distance(position + velocity, target()) <= snapRange()) {
            setActive(true)
            // With position 90, velocity -15, target 80 and snap range 10, the next position 75 is
            // 5 away, so this returns -10 and lands exactly on the target.
            target() - position
        } else {
            velocity
        }
    }

    open fun settleUpward(position: Float, velocity: Float): Float {
        // Forward distance is positive
        return if (isBefore(position, target()) &&
            distance(position + velocity, target()) <= snapRange()) {
            setActive(true)
            target() - position
        } else {
            velocity
        }
    }

    open fun isBefore(a: Float, b: Float) = a < b

    open fun distance(a: Float, b: Float) = abs(a - b)

    fun setActive(active: Boolean, showHaptics: Boolean = true) {
        // Repeated calls with the same state do nothing, so haptics and reset fire only on a
        // change.
        if (active == this.active) return
        this.active = active
        if (active) {
            if (hapticsEnabled && showHaptics) Haptics.vibrate(5)
            // Clearing offset here means the release distance is counted from the moment of
            // snapping.
            reset()
        } else {
            onDeactivate()
        }
    }

    fun onDeactivate() = Unit

    fun reset() {
        resetState()
    }

    open fun resetState() {
        offset = 0f
        idle = true
    }

    companion object {
        @JvmStatic
        var hapticsEnabled = true
    }
}
