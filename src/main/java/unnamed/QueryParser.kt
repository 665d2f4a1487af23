/*
 * Takes the text after a string's last question mark and maps each parameter name to its value,
 * turning bracketed values into Gson arrays of strings.
 */
package unnamed

import com.google.gson.JsonArray
import org.json.JSONArray
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object QueryParser {

    /**
     * 从给定的字符串中提取查询参数部分
     */
    fun extractQuery(str: String): String? {
        // For " x?y?z " this trims to "x?y?z" and returns "z", the last piece; "a?" returns null
        // because its empty tail is dropped.
        val trimmed = str.trim { it <= ' ' }
        // 按问号分割，去掉末尾的空串
        val parts = trimmed.split("?").dropLastWhile { it.isEmpty() }
        // 当字符串长度大于 1 且分割后数组长度大于 1 时，返回最后一个部分
        return if (trimmed.length > 1 && parts.size > 1) parts.last() else null
    }

    /**
     * 解析字符串中的查询参数，并返回参数名到参数值的映射
     */
    @Throws(UnsupportedEncodingException::class)
    fun parseQueryParams(str: String): Map<String, Any> {
        val params = HashMap<String, Any>()
        val queryString = extractQuery(str)
        queryString?.let {
            // 按 "&" 分割参数
            val pairs = it.split("&").dropLastWhile { part -> part.isEmpty() }
            for (pair in pairs) {
                // 按 "=" 分割参数名和参数值
                val keyVal = pair.split("=").dropLastWhile { part -> part.isEmpty() }
                // Only two pieces are read, so "k=1=2" stores "1"; a later repeat of a key
                // overwrites the earlier one.
                if (keyVal.size > 1) {
                    // 如果有参数值，则存储原始参数值
                    params[keyVal[0]] = keyVal[1]
                    // 解码参数值
                    val decodedValue = URLDecoder.decode(keyVal[1], "UTF-8")
                    // 检查是否为数组格式的字符串
                    if (decodedValue.startsWith("[") && decodedValue.endsWith("]")) {
                        val jsonArray = JSONArray(decodedValue)
                        val gsonArray = JsonArray()
                        for (i in 0 until jsonArray.length()) {
                            // Each element is kept as its string form, so [1,"a"] gives "1" and
                            // "a".
                            gsonArray.add(jsonArray.get(i).toString())
                        }
                        params[keyVal[0]] = gsonArray
                    }
                } else {
                    // 如果没有参数值，则存储空字符串
                    if (keyVal.isNotEmpty() && keyVal[0] != "") {
                        // Reached for "k" and "k=", since the split drops the empty value.
                        params[keyVal[0]] = ""
                    }
                }
            }
        }
        return params
    }
}
