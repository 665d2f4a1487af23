/*
 * Holds one attribute's default, stand and range, defaulting to 0..1.
 */
package unnamed

internal data class ModelAttributeData(
    val default: Double = 0.0,
    val stand: Double = 0.0,
    val minRange: Double = 0.0,
    val maxRange: Double = 1.0,
)
