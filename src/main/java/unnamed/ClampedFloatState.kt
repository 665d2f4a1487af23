/*
 * Holds a Float that is clamped into a fixed range both at construction and on every later write
 * through setCurrentValue, building on ResettableValue's initial and current values.
 */
package unnamed

import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn

open class ClampedFloatState(
    initialValue: Float,
    val range: ClosedFloatingPointRange<Float>,
    value: Float = initialValue,
    retained: Boolean
) : ResettableValue<Float>(
    initialValue = initialValue,
    current = value,
    retained = retained
) {
    /**
     * coerceIn throws IllegalArgumentException if the range is empty, so an empty range fails
     * here.
     */
    init {
        // Keep the starting value inside the allowed range
        setValue(value.coerceIn(range))
    }

    /**
     * Routes every write through the clamp; with range 0f..1f, writing 1.5f stores 1f.
     */
    override fun setCurrentValue(value: Float) {
        setCoercedValue(value)
    }

    fun setCoercedValue(value: Float) {
        super.setCurrentValue(value.coerceIn(range))
    }
}
