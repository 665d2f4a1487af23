package unnamed

/**
 * The query parameters of a request (`VolcengineApiRequest`), in the order they were put; [joinParams] joins
 * them into a query string.
 */
open class BaseApiRequest {
    private val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        params[key] = value
    }

    /** Each key and value joined by [keyValueSeparator], the pairs by [pairSeparator]. */
    fun joinParams(keyValueSeparator: String, pairSeparator: String): String =
        params.entries.joinToString(pairSeparator) { (key, value) -> key + keyValueSeparator + value }
}
