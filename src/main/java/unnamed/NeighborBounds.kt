package unnamed

/** The x range a curve point may move in, between its neighbours, and whether it is the first or last point. */
data class NeighborBounds(
    val min: Float,
    val max: Float,
    val isFirst: Boolean,
    val isLast: Boolean,
)
