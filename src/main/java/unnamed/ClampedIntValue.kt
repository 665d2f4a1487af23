/*
 * Keeps an Int within range: init and overridden setCurrentValue clamp via coerceIn, so 150 with
 * range 0..100 stores 100.
 */
package unnamed

class ClampedIntValue(
    initialValue: Int,
    val range: IntRange,
    value: Int = initialValue,
    retained: Boolean
) : ResettableValue<Int>(initialValue, value, retained) {
    init {
        setValue(value.coerceIn(range))
    }

    override fun setCurrentValue(value: Int) {
        setClamped(value)
    }

    fun setClamped(value: Int) {
        super.setCurrentValue(value.coerceIn(range))
    }
}
