package unnamed

/**
 * Range checks for landmark coordinates normalised to the image (0..1 on each axis). The extended
 * range also takes points a little outside the image, where a detector still places landmarks of
 * a partly visible body; NaN is outside both.
 */
object CoordinateBounds {
    private const val EXTENDED_MARGIN = 0.5f

    @JvmStatic
    fun isWithinUnitBounds(x: Float, y: Float): Boolean = x in 0f..1f && y in 0f..1f

    @JvmStatic
    fun isWithinExtendedBounds(x: Float, y: Float): Boolean =
        x in -EXTENDED_MARGIN..1f + EXTENDED_MARGIN && y in -EXTENDED_MARGIN..1f + EXTENDED_MARGIN
}
