package unnamed

/**
 * The mask uniforms of the adjustment renderer as a shape mask writes them: the mask mode, a
 * circle (centre and radius) and the alphas at the shape's centre and edge.
 */
interface RenderSurface {
    fun setMaskMode(mode: Int)

    fun setCircle(centerX: Float, centerY: Float, radius: Float)

    fun setAlphas(startAlpha: Float, endAlpha: Float)
}
