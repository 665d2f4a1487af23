package unnamed

/**
 * A map-backed value read as an [Int]; entries of any other type read as null.
 */
class IntPreference<T>(
    key: String,
    defaultValue: Int = 0,
    values: HashMap<String, Any>
) : MapBackedValue<T, Int>(key, defaultValue, values) {
    /**
     * Only a stored Int matches; a Long or a numeric String reads as null.
     */
    override fun parseValue(value: Any): Int? {
        return (value as? Int)
    }
}
