package unnamed

/**
 * Passes tap coordinates to ShapeOverlay.onSingleTap for the overlay it was built with.
 */
class SingleTapFunction(
    private val shapeOverlay: ShapeOverlay
) : (Float, Float) -> Unit
{
    override fun invoke(x: Float, y: Float) {
        ShapeOverlay.onSingleTap(shapeOverlay, x, y)
    }
}
