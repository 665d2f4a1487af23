package unnamed

/** Linear maps from a slider range [fromStart, fromEnd] onto a value range [toStart, toEnd]. */
object RangeMapper {
    /** value in [fromStart, fromEnd] mapped linearly onto [toStart, toEnd]; toEnd may be below toStart. */
    @JvmStatic
    fun mapForward(fromStart: Float, fromEnd: Float, value: Float, toStart: Float, toEnd: Float): Float {
        if (fromEnd == fromStart) return toStart
        val t = (value - fromStart) / (fromEnd - fromStart)
        return toStart + (toEnd - toStart) * t
    }

    /** Like [mapForward], with the progress first clamped to [fromStart, fromEnd]. */
    @JvmStatic
    fun lerpProgress(fromStart: Float, fromEnd: Float, progress: Float, toStart: Float, toEnd: Float): Float {
        val clamped = progress.coerceIn(minOf(fromStart, fromEnd), maxOf(fromStart, fromEnd))
        return mapForward(fromStart, fromEnd, clamped, toStart, toEnd)
    }
}
