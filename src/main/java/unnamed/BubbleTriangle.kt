package unnamed

/**
 * The shape of a bubble's arrow.
 */
enum class BubbleTriangle {
    FullTriangle,
    HalfTriangle,
}
