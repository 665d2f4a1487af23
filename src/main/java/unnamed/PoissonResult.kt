/*
 * Pairs a PoissonMixEvent key with its BitmapSource result; equality compares both.
 */
package unnamed

data class PoissonResult(
    val key: PoissonMixEvent,
    val result: BitmapSource
)
