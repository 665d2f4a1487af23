package unnamed

/**
 * Converts slider values between two ranges, one way with [map] and back with [unmap].
 */
interface ValueMapper {
    fun map(value: Float, currentStart: Float, currentEnd: Float): Float

    fun unmap(value: Float, targetStart: Float, targetEnd: Float): Float
}
