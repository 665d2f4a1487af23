package unnamed

/**
 * The range of one beauty parameter: [standard] is its neutral value (a parameter at it counts as
 * unchanged), [minValue] and [maxValue] bound what a slider sets.
 */
data class ModelAttributes(
    val standard: Double,
    val minValue: Double,
    val maxValue: Double,
)
