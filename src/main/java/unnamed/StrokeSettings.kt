package unnamed

/**
 * Where a stroke takes its size and the percentage of it that is soft edge (see [StrokeStyle.drawWith]).
 */
interface StrokeSettings {
    fun size(): Float

    fun percent(): Float
}
