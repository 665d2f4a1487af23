package unnamed

/**
 * Where a bubble's arrow sits: the side of the bubble first, then the position along that side.
 */
enum class BubbleAlignment {
    None,
    TopLeft,
    TopCenter,
    TopRight,
    BottomLeft,
    BottomCenter,
    BottomRight,
    LeftTop,
    LeftCenter,
    LeftBottom,
    RightTop,
    RightCenter,
    RightBottom,
}
