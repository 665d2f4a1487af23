package unnamed

/**
 * The key of a cached drawable surface: its name and the extras that set it apart (e.g. the
 * size it was made for). Two keys are equal when both are.
 */
data class CacheKey @JvmOverloads constructor(
    val key: String,
    val extras: Map<String, String> = emptyMap(),
)
