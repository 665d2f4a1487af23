package unnamed

/**
 * Pairs a bitmap source with a transformable event.
 */
data class BitmapTransformableEvent(
    val bitmap: BitmapSource,
    val transformableEvent: MatrixBuilder,
)
