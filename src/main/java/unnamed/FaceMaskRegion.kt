package unnamed

/**
 * One face's part of a face mask: the mask byte (color) for its box, the box in mask pixels
 * (right and bottom exclusive) and the box center.
 */
data class FaceMaskRegion(
    val color: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val centerX: Int,
    val centerY: Int,
)
