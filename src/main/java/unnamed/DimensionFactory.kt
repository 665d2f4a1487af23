package unnamed

/** Builds the [SizeData] of an image from its width and height in pixels. */
object DimensionFactory {
    fun create(width: Int, height: Int): SizeData = SizeData(Dimension2.Fixed(width), Dimension2.Fixed(height))

    /** True when the size gives neither side, so the image keeps its own size. */
    fun isUnset(size: SizeData): Boolean = size == SizeData.ZERO
}
