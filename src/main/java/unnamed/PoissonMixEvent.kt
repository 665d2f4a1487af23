/*
 * Blend mode, two bitmap sources, and one matrix builder for each bitmap.
 */
package unnamed

data class PoissonMixEvent(
    val mixedMode: Int,
    val backgroundBitmap: BitmapSource,
    val foregroundBitmap: BitmapSource,
    val backgroundTransformableEvent: MatrixBuilder,
    val foregroundTransformableEvent: MatrixBuilder
)
