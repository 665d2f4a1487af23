package unnamed

/** A weight for each pixel position (x, y), 0 outside a region and up to 1 inside it. */
fun interface WeightFunction {
    fun invoke(x: Float, y: Float): Float
}
