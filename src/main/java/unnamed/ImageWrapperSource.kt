package unnamed

/**
 * Two images count as the same source when their pixel sizes match, so size-derived state (source
 * rectangles, the draw matrix) stays valid across them.
 */
fun ImageWrapper.isSameSource(other: ImageWrapper): Boolean =
    width == other.width && height == other.height
