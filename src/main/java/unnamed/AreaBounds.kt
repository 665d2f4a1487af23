package unnamed

/**
 * Bounding box of an area in pixels: top-left corner and size.
 */
data class AreaBounds(
    val positionX: Int,
    val positionY: Int,
    val width: Int,
    val height: Int
)
