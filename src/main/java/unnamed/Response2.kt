/*
 * Holds the outcome of an operation as a success flag, an integer code, an optional error message
 * and an optional string-keyed data map, and renders it as JSON. The companion factories build
 * failures that carry a code or a message, and successes that carry data. success and ofPair wrap
 * a single value in a one-entry map. The typed getters read through map, and a failed cast is
 * logged through Navigator2.logger. put2 goes through getMutableData so that writes land in a map
 * that data also points to.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class Response2 {
    var success: Boolean = false
    /**
     * Starts at -1, the same code that ofMessage sets for a failure that carries only a message.
     */
    var code: Int = -1
    var data: Map<String, Any>? = null
    var errorMessage: String? = null

    val map: Map<String, Any>?
        get() = data

    /**
     * T is reified, so the cast is checked: with data {"n" to 5}, getValue<String>("n") throws
     * inside the try, the error is logged and null is returned.
     */
    inline fun <reified T> getValue(key: String?): T? {
        val map = this.map ?: return null
        return try {
            map[key] as T
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            null
        }
    }

    /**
     * Because the cast is to T?, a missing key yields null without an exception, and both that
     * case and a failed cast fall through the elvis to defaultValue.
     */
    inline fun <reified T> getValueOrDefault(key: String?, defaultValue: T): T {
        val map = this.map
        val result = try {
            map?.get(key) as T?
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            null
        } ?: return defaultValue
        return result
    }

    /**
     * Reads the single value stored by success(), falling back to defaultValue when it is absent
     * or of another type.
     */
    inline fun <reified T> getRoutingOrDefault(defaultValue: T? = null): T? {
        val map = this.map
        val result = try {
            map?.get(ROUTING_NULL_KEY) as T?
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            null
        } ?: return defaultValue
        return result
    }

    /**
     * JvmOverloads gives Java callers a no-argument overload that uses null as the default.
     */
    @JvmOverloads
    fun <T> getRoutingOr(defaultValue: T? = null): T? {
        val map: Map<String, Any>?
        try {
            map = this.map
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            return null
        }
        var result: Any? = null
        if (map != null) {
            try {
                val possibleResult = map[ROUTING_NULL_KEY]
                if (possibleResult != null) {
                    result = possibleResult
                }
            } catch (e: Exception) {
                Navigator2.logger.logError(e)
            }
        }
        if (result == null) {
            result = defaultValue
        }
        // T is not reified here, so this cast is unchecked: a value of another type is returned as
        // is, and any ClassCastException surfaces where the caller uses it.
        return result as T?
    }

    /**
     * Returns this so that calls can be chained, for example ofMap(m).put2("a", 1).put2("b", 2).
     */
    fun put2(key: String, value: Any): Response2 {
        getMutableData()[key] = value
        return this
    }

    /**
     * When data is null, an empty HashMap is created and stored in data, so the first put2 on
     * empty() starts a new map.
     */
    fun getMutableData(): MutableMap<String, Any> {
        val d: Map<String, Any>? = data
        if (d != null) {
            // A map that is not a HashMap (it may be read-only) is copied into a HashMap, and data is
            // replaced by the copy so later writes and reads go to the same map.
            return if (d is HashMap<*, *>) {
                d as MutableMap<String, Any>
            } else {
                val mmap: MutableMap<String, Any> = HashMap()
                mmap.putAll(d)
                data = mmap
                mmap
            }
        } else {
            val mmap: MutableMap<String, Any> = HashMap()
            data = mmap
            return mmap
        }
    }

    /**
     * A null errorMessage passed to JSONObject.put removes that key, so a message-less result
     * omits errorMessage. If serialization throws, the result is an empty string.
     */
    override fun toString(): String {
        val result = JSONObject()
        putJson(result, KEY_SUCCESS, success)
        putJson(result, KEY_CODE, code)
        putJson(result, KEY_ERROR_MESSAGE, errorMessage)
        putJson(result, KEY_DATA, Navigator2.logger.toJsonValue(data))
        return try {
            result.toString()
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            ""
        }
    }

    /**
     * Silently skips the write when obj or key is null, and logs a JSONException instead of
     * throwing it.
     */
    private fun putJson(obj: JSONObject?, key: String?, value: Any?) {
        if (obj != null && key != null) {
            try {
                obj.put(key, value)
            } catch (e: JSONException) {
                Navigator2.logger.logError(e)
            }
        }
    }

    fun setDataMap(data: Map<String, Any>?) {
        this.data = data
    }

    companion object {
        const val KEY_SUCCESS: String = "success"
        const val KEY_CODE: String = "code"
        const val KEY_ERROR_MESSAGE: String = "errorMessage"
        const val KEY_DATA: String = "data"
        const val CODE_OK: Int = 0
        const val CODE_PENDING: Int = 1
        const val CODE_CANCELLED: Int = -2
        const val CODE_NETWORK_ERROR: Int = -3
        const val CODE_EXCEPTION: Int = -4
        const val CODE_UNAUTHORIZED: Int = -5
        const val CODE_FORBIDDEN: Int = -6
        const val CODE_NOT_FOUND: Int = -8
        const val CODE_CONFLICT: Int = -9
        const val CODE_TIMEOUT: Int = -12

        // Data key under which a single value without its own key is stored
        public const val ROUTING_NULL_KEY: String = "ROUTING_NULL_KEY"
        private fun setCode(r: Response2, code: Int) {
            r.code = code
        }

        private fun setSuccess(r: Response2, success: Boolean) {
            r.success = success
        }

        private fun setErrorMessage(r: Response2, errorMessage: String?) {
            r.errorMessage = errorMessage
        }

        /**
         * The throwable is only logged; the result keeps CODE_EXCEPTION with no message or data.
         */
        fun fromThrowable(e: Throwable?): Response2 {
            Navigator2.logger.logError(e)
            return ofCode(CODE_EXCEPTION)
        }

        @JvmStatic
        fun networkError(): Response2 {
            return ofCode(CODE_NETWORK_ERROR)
        }

        @JvmStatic
        fun ofCode(code: Int): Response2 {
            val r = Response2()
            setCode(r, code)
            setSuccess(r, false)
            setErrorMessage(r, null)
            return r
        }

        @JvmStatic
        fun ofMessage(message: String?): Response2 {
            val r = Response2()
            setCode(r, -1)
            setSuccess(r, false)
            setErrorMessage(r, message)
            return r
        }

        @JvmStatic
        fun timeout(): Response2 {
            return ofCode(CODE_TIMEOUT)
        }

        @JvmStatic
        fun empty(): Response2 {
            return ofMap(null)
        }

        @JvmStatic
        fun ofMap(map: Map<String, Any>?): Response2 {
            val r = Response2()
            setCode(r, CODE_OK)
            setSuccess(r, true)
            r.setDataMap(map)
            return r
        }

        @JvmStatic
        fun success(value: Any): Response2 {
            return ofMap(mapOf(ROUTING_NULL_KEY to value))
        }

        @JvmStatic
        fun ofPair(key: String, value: Any): Response2 {
            return ofMap(mapOf(key to value))
        }
    }
}
