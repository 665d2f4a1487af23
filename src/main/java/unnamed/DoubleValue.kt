/*
 * Typed map entry for Double values; any other stored type parses to null.
 */
package unnamed

class DoubleValue<T>(
    key: String,
    default: Double = 0.0,
    backing: HashMap<String, Any>
) : MapBackedValue<T, Double>(key, default, backing) {
    override fun parseValue(stored: Any): Double? = stored as? Double
}
