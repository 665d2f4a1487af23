package unnamed

/** A width and height in pixels. */
data class PixelSize(val width: Int, val height: Int)
