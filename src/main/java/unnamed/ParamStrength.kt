/*
 * Pairs a parameter name with a float strength value.
 */
package unnamed

data class ParamStrength(
    val name: String,
    val strength: Float
)
