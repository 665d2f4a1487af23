/*
 * A mutable float interval with a stepping function that moves a value by a delta but never
 * carries it past the bound it is heading toward. A value already outside the interval only moves
 * toward the interval and is never pulled into it.
 */
package unnamed

data class FloatRange2(
    var start: Float = 0f, var end: Float = 0f
) {
    val startValue: Float get() = start
    val endValue: Float get() = end

    fun moveWithin(from: Float, delta: Float): Float = advanceBounded(from, delta, start, end)
    fun clampToRange(value: Float): Float = value.coerceIn(start, end)

    fun advanceBounded(current: Float, delta: Float, rangeStart: Float, rangeEnd: Float): Float {
        if (delta == 0f) return current
        val hasOrder = rangeStart <= rangeEnd
        // A reversed range throws only when AppFeatures reports that it is initialized; otherwise
        // the value comes back unchanged.
        if (AppFeatures.isInitialized() && !hasOrder) {
            throw AssertionError("Invalid range: min=$rangeStart, max=$rangeEnd")
        }
        if (rangeStart > rangeEnd) return current

        val next = current + delta
        return when {
            // Example for the range 0..10: a current value of -5 with delta 3 gives -2; with delta
            // -1 it stays at -5; with delta 20 it is capped at 10.
            current < rangeStart -> when {
                delta > 0f -> next.coerceAtMost(rangeEnd)
                else -> current
            }

            current > rangeEnd -> when {
                delta < 0f -> next.coerceAtLeast(rangeStart)
                else -> current
            }

            else -> next.coerceIn(rangeStart, rangeEnd)
        }
    }
}
