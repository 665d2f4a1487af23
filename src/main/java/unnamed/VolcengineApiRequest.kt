/*
 * Holds a request target (host, path, method) on top of BaseApiRequest's parameters and turns them
 * into URLs and a query string. The secondary constructor picks the host by region.
 */
package unnamed

/**
 * 火山引擎API请求参数构建器
 * 支持链式调用
 */
class VolcengineApiRequest(
    var host: String = "visual.volcengineapi.com",
    val path: String = "/",
    val method: String = "POST"
) : BaseApiRequest() {

    /**
     * 构造函数，支持切换区域
     * @param isCnRegion 为 false 时改用 open-ap-singapore-1 区域的 host
     * @param path 请求路径
     */
    constructor(isCnRegion: Boolean, path: String = "/") : this(
        host = if (isCnRegion) "visual.volcengineapi.com" else "open-ap-singapore-1.volcengineapi.com",
        path = path
    )

    fun buildUrl(): String {
        val fullHost = if (path == "/") {
            host
        } else {
            if (path.startsWith("/")) "$host$path" else "$host/$path"
        }
        return "https://$fullHost"
    }

    /**
     * Unlike buildUrl, this ignores path and always ends with a slash.
     */
    fun getBaseUrl(): String {
        return "https://$host/"
    }

    fun getQueryString(): String {
        return joinParams("=", "&")
    }

    /**
     * 添加参数的便捷方法，返回当前实例以支持链式调用
     */
    fun addParam(key: String, value: String): VolcengineApiRequest {
        put(key, value)
        return this
    }
}
