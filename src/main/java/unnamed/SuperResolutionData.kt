/*
 * Wraps a single URL string as a value type, with equality and copy from the data class.
 */
package unnamed

data class SuperResolutionData(
    val url: String
)
