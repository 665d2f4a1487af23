package unnamed

/** A supply of colours (ARGB in a Long): the next one in turn, or the one at an index. */
internal abstract class ColorSource {
    abstract fun nextColor(): Long

    abstract fun colorAt(index: Int): Long

    /** Starts the turn over from the first colour. */
    open fun reset() {}
}
