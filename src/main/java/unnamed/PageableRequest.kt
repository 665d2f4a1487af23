package unnamed

/**
 * Base class for pageable requests for fetching and processing data in pages.
 *
 * @param PARAMETER The type of request parameters.
 * @param RESPONSE The type of response returned by the API.
 */
abstract class PageableRequest<PARAMETER : Any, RESPONSE : Any> {

    companion object {
        const val PAGE_SIZE_KEY = "page_size"
        const val TRANSPARENT_IMAGE_KEY = "transparent_image"
        const val DEFAULT_PAGE_SIZE = 10
    }

    abstract fun getEndpoint(): String

    open fun isEnabled(): Boolean = true

    abstract fun obtainParameter(endpoint: String, params: Map<String, Any> = mapOf()): PARAMETER

    abstract suspend fun fetchResponse(parameter: PARAMETER): RESPONSE?

    abstract suspend fun nextPage(
        parameter: PARAMETER,
        response: RESPONSE,
        maxPage: Int,
    ): PARAMETER?

    abstract fun getCursor(parameter: PARAMETER): String

    abstract suspend fun extractItems(response: RESPONSE): Sequence<SearchImage>?

    open fun getOptionalValue(): String? = null

    /**
     * Returns the value for [key] if it has type [T]; a value of another type is logged and
     * treated as missing.
     */
    inline fun <reified T : Any> getTypedValue(map: Map<String, Any>, key: String): T? {
        val value = map[key]
        // An absent key returns null here without logging.
        if (value is T) return value
        if (value != null) {
            val logger = AppLogger
            val offset = logger.callSite.offset
            val depth = logger.callSite.depth
            // With the call site disabled, a value of the wrong type is dropped as missing and
            // nothing is logged.
            if (logger.callSite.enabled) {
                val savedOffset: Int
                val savedDepth: Int
                synchronized(logger.callSite) {
                    savedOffset = logger.callSite.offset
                    savedDepth = logger.callSite.depth
                }
                logger.callSite.offset = offset
                logger.callSite.depth = depth
                try {
                    AppLogger.log(
                        "Expected type " + T::class.java.simpleName + " for key '" + key + "', but found " +
                            value.javaClass.simpleName + "."
                    )
                } finally {
                    // Restore the previous call site unless it was changed meanwhile.
                    synchronized(logger.callSite) {
                        if (logger.callSite.offset == offset && logger.callSite.depth == depth) {
                            logger.callSite.offset = savedOffset
                            logger.callSite.depth = savedDepth
                        }
                    }
                }
            }
        }
        return null
    }

    fun getBoolean(map: Map<String, Any>, key: String, default: Boolean = false): Boolean {
        // A missing and a wrong-typed value both fall back to default, so a stored "true" string
        // yields false.
        return getTypedValue<Boolean>(map, key) ?: default
    }

    fun getInt(map: Map<String, Any>, key: String, default: Int = 0): Int {
        // The boxed type must match exactly, so a Long 5L stored under this key gives the default
        // 0, not 5.
        return getTypedValue<Int>(map, key) ?: default
    }

    fun isHttps(url: String?): Boolean {
        if (url == null) return false
        return url.startsWith("https://")
    }
}
