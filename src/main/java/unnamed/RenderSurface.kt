package unnamed

/**
 * The mask uniforms of the adjustment renderer as a shape mask writes them: the mask mode, a
 * circle (centre and radius) and the alphas at the shape's centre and edge.
 */
interface RenderSurface {
    fun setMaskMode(mode: Int)

    fun setCircle(centerX: Float, centerY: Float, radius: Float)

    fun setAlphas(startAlpha: Float, endAlpha: Float)

    /** All mask uniforms at once, as a saved shape mask holds them. */
    fun setMaskParams(params: UniformValues)

    /** Whether the mask is read upside down (the flipY uniform). */
    fun setInverted(inverted: Boolean)
}
