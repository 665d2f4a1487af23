package unnamed

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlUtils {

    /** The decoded query parameters of [url] in their order (the first value of a repeated name); empty when it has none or is no http(s) URL. */
    @JvmStatic
    fun getQueryParams(url: String): Map<String, String> {
        val httpUrl = url.toHttpUrlOrNull() ?: return emptyMap()
        val params = LinkedHashMap<String, String>()
        for (name in httpUrl.queryParameterNames) {
            params[name] = httpUrl.queryParameter(name) ?: ""
        }
        return params
    }
}
