/*
 * Pairs a query string with an integer offset as one value.
 */
package unnamed

data class DebugParameter(
    val query: String,
    val offset: Int,
)
