/*
 * Models an access key pair (secret and id) and fetches one per numeric type code, keeping results
 * in a shared in-memory cache. fetchByType checks the cache first. On a miss, fetchFromServer does
 * the following: builds a JSON object from a native parameter string, appends the type name to
 * that object's last array value and adds a timestamp. It then POSTs the object as a form field,
 * parses the first key from the reply and caches it. resetAndFetch empties the cache and sets an
 * extra pair that is merged into the request only in debuggable builds. Any failure during a fetch
 * is logged and returned as null.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.Request
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import java.net.URLEncoder
import android.util.SparseArray
import com.ralbenex.commont.access.HttpException
import com.ralbenex.commont.jni.JniUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AccessKey(
    var accessKeySecret: String = "",
    var accessKeyId: String = ""
) {

    /**
     * Only the first two keys are read, in the object's iteration order, and fewer than two throws
     * NoSuchElementException. For keys "ab" and "abc", the value under "abc" becomes
     * accessKeySecret and the value under "ab" becomes accessKeyId. With equal lengths, the second
     * key's value becomes the secret.
     */
    constructor(jsonObject: JSONObject) : this() {
        val keys = jsonObject.keys()
        val firstKey = keys.next()
        val secondKey = keys.next()

        // 根据键的长度判断顺序
        if (firstKey.length > secondKey.length) {
            accessKeySecret = jsonObject.getString(firstKey)
            accessKeyId = jsonObject.getString(secondKey)
        } else {
            accessKeySecret = jsonObject.getString(secondKey)
            accessKeyId = jsonObject.getString(firstKey)
        }
    }

    /**
     * A key with only one field filled still counts as empty.
     */
    fun isEmpty(): Boolean = accessKeySecret.isEmpty() || accessKeyId.isEmpty()

    override fun hashCode(): Int {
        return 31 * accessKeySecret.hashCode() + accessKeyId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of any subclass never equals an AccessKey.
        if (javaClass != other?.javaClass) return false

        other as AccessKey

        if (accessKeySecret != other.accessKeySecret) return false
        if (accessKeyId != other.accessKeyId) return false

        return true
    }

    override fun toString(): String {
        return "AccessKey(accesskey_secret='$accessKeySecret', accesskey_id='$accessKeyId')"
    }

    /**
     * Retention is SOURCE, so the annotation cannot be seen at runtime; its constants 0 to 22 name
     * the type codes passed to fetchByType.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TypeCode {
        companion object {
            const val TYPE_0 = 0
            const val TYPE_1 = 1
            const val TYPE_2 = 2
            const val TYPE_3 = 3
            const val TYPE_4 = 4
            const val TYPE_5 = 5
            const val TYPE_6 = 6
            const val TYPE_7 = 7
            const val TYPE_8 = 8
            const val TYPE_9 = 9
            const val TYPE_10 = 10
            const val TYPE_11 = 11
            const val TYPE_12 = 12
            const val TYPE_13 = 13
            const val TYPE_14 = 14
            const val TYPE_15 = 15
            const val TYPE_16 = 16
            const val TYPE_17 = 17
            const val TYPE_18 = 18
            const val TYPE_19 = 19
            const val TYPE_20 = 20
            const val TYPE_21 = 21
            const val TYPE_22 = 22
        }
    }

    companion object {

        /**
         * Each two-way wrapper maps true to the lower code; for example, fetchTypeOneOrTwo(false)
         * requests type 2.
         */
        suspend fun fetchTypeZero(): AccessKey? = fetchByType(0)
        suspend fun fetchTypeOneOrTwo(isType1: Boolean): AccessKey? =
            fetchByType(if (isType1) 1 else 2)

        suspend fun fetchTypeThreeOrFour(isType3: Boolean): AccessKey? =
            fetchByType(if (isType3) 3 else 4)

        suspend fun fetchTypeFiveOrSix(isType5: Boolean): AccessKey? =
            fetchByType(if (isType5) 5 else 6)

        suspend fun fetchTypeSevenOrEight(isType7: Boolean): AccessKey? =
            fetchByType(if (isType7) 7 else 8)

        suspend fun fetchTypeNineOrTen(isType9: Boolean): AccessKey? =
            fetchByType(if (isType9) 9 else 10)

        suspend fun fetchTypeTwentyOrTwentyOne(isType20: Boolean): AccessKey? =
            fetchByType(if (isType20) 20 else 21)

        suspend fun fetchTypeNineteen(): AccessKey? = fetchByType(19)
        suspend fun fetchTypeEighteen(): AccessKey? = fetchByType(18)
        suspend fun fetchTypeThirteenOrFourteen(isType13: Boolean): AccessKey? =
            fetchByType(if (isType13) 13 else 14)

        // 先查缓存，没有再向服务器请求
        suspend fun fetchByType(type: Int): AccessKey? {
            // Once a type has been fetched successfully, its cached key is returned with no
            // network call. Exceptions from native calls, JSON parsing, the network or
            // HttpException all end here as a warning log and null.
            return try {
                getCached(type) ?: fetchFromServer(type)
            } catch (e: Exception) {
                LogUtils2.w("test_", e)
                null
            }
        }

        private suspend fun fetchFromServer(type: Int): AccessKey? {
            val inn = JSONObject(JniUtils.getParameter())
            val jsonArray = getInn(inn)
            // logInner mutates inn before it is sent, so the extra pair reaches the server only
            // when the build is debuggable.
            if (AppFeatures.debuggable) {
                logInner(type, inn)
            }

            // With no array-valued entry, the method returns null before caching anything, so the
            // next call tries the server again.
            val urlArray = jsonArray ?: return null
            val typeName = JniUtils.getTypeName(type)
            logScoped {
                LogUtils2.w("test_", type.toString() + "--->$typeName")
            }

            // A null or empty type name stops before any request is made.
            if (typeName.isNullOrEmpty()) return null
            urlArray.put(typeName)

            // Each call overwrites the "timestamp" entry with the current epoch milliseconds.
            inn.put("timestamp", System.currentTimeMillis())
            val url = getRequestUrl()
            val result = postRequest(url, inn.toString())

            // Only the first parsed key is used; an empty list gives null and leaves the cache
            // unchanged.
            val keyList = parseKeyList(result)
            if (keyList.isEmpty()) return null
            val accessKey = keyList[0]
            // This entry is served until resetAndFetch clears the whole cache.
            getCache().put(type, accessKey)
            return accessKey
        }

        // 调试时写入替换键值并打印替换前后的参数
        private fun logInner(type: Int, params: JSONObject) {
            // The string snapshot is taken before the put, so the log can show the parameters
            // before and after the extra pair is added.
            val inn = params.toString()
            val extraPair = extraPair
            if (extraPair != null) {
                params.put(extraPair.first, extraPair.second)
            }
            logScoped {
                LogUtils2.w(
                    "test_",
                    "type: $type",
                    "replaceKey: ${extraPair?.first} replaceValue: ${extraPair?.second}",
                    "old: ${inn}",
                    "new: ${params.toString()}"
                )
            }
        }

        // 在调用时的日志配置下执行 block，结束后恢复原配置
        private inline fun logScoped(block: () -> Unit) {
            // The block runs only while logging is enabled; otherwise the debug output is skipped
            // entirely. The finally step puts back the values captured under the lock only if
            // methodOffset and methodCount still match the values read on entry.
            val config = LogUtils2.config
            val offset = config.methodOffset
            val count = config.methodCount
            if (config.enabled) {
                val (oldOffset, oldCount) = synchronized(config) {
                    config.methodOffset to config.methodCount
                }
                config.methodOffset = offset
                config.methodCount = count
                try {
                    block()
                } finally {
                    synchronized(config) {
                        if (config.methodOffset == offset && config.methodCount == count) {
                            config.methodOffset = oldOffset
                            config.methodCount = oldCount
                        }
                    }
                }
            }
        }

        // 取参数中最后一个数组类型的值
        private fun getInn(ans: JSONObject): JSONArray? {
            // Every key is visited and the last array value found wins, following JSONObject key
            // order; the result is null if no value is an array.
            var temp: JSONArray? = null
            for (key in ans.keys()) {
                ans.optJSONArray(key)?.let { temp = it }
            }
            val elem = temp
            return elem
        }

        // 缓存相关
        private val cache = lazy { SparseArray<AccessKey>() }
        private fun getCache() = cache.value

        fun getCached(type: Int): AccessKey? {
            return getCache().get(type)
        }

        /**
         * The whole cache is cleared, not just the requested type, and extraPair stays set for
         * every later fetch.
         */
        suspend fun resetAndFetch(type: Int, extra: Pair<String, String>?): AccessKey? {
            getCache().clear()
            extraPair = extra
            return fetchByType(type)
        }

        private var extraPair: Pair<String, String>? = null

        // 网络请求部分
        private suspend fun postRequest(url: String, jsonParams: String): String {
            // The block returns the CompletableDeferred itself; the caller then suspends in await
            // until an OkHttp callback completes it.
            val deferred = withContext(Dispatchers.IO) {
                // The JSON is URL-encoded first and added with addEncoded, so FormBody does not
                // encode it a second time.
                val postBody = FormBody.Builder()
                    .addEncoded("para", URLEncoder.encode(jsonParams, "UTF-8"))
                    .build()

                // Each ensureActive throws CancellationException if the coroutine was cancelled
                // before the call is enqueued.
                ensureActive()
                val request = Request.Builder()
                    .post(postBody)
                    .url(url)
                    .build()

                ensureActive()

                // A new client is built for every request, and the 10-second timeouts are set
                // after ServerSetting.apply, so they replace any timeouts that apply configured.
                val client = ServerSetting.apply(OkHttpClient().newBuilder())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build()

                ensureActive()

                val result = CompletableDeferred<String>()
                val call = client.newCall(request)

                result.invokeOnCompletion { cause ->
                    cancelCall(result, call, cause)
                }

                ensureActive()

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        result.completeExceptionally(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-success status or a null body completes with HttpException; an
                        // IOException while reading the body completes with that exception
                        // instead.
                        if (response.isSuccessful) {
                            val responseBody = try {
                                response.body?.string()
                            } catch (e: IOException) {
                                result.completeExceptionally(e)
                                return
                            }
                            if (responseBody != null) {
                                result.complete(responseBody)
                                return
                            }
                        }
                        result.completeExceptionally(HttpException(response))
                    }
                })
                result
            }
            return deferred.await()
        }

        private fun parseKeyList(jsonString: String): List<AccessKey> {
            val jsonObject = JSONObject(jsonString)
            // The expected shape is a root object that holds an array of item objects, each with a
            // string field that is itself JSON text.
            val outerObject = jsonObject.getJSONObject(getRootKey())
            val accessKeys = outerObject.getJSONArray(getListKey())
            val keyName = getItemKey()

            // An empty array gives an empty list, which makes fetchFromServer return null.
            return if (accessKeys.length() == 0) emptyList()
            else (0 until accessKeys.length()).map { index ->
                val itemObject = accessKeys.getJSONObject(index)
                parseKey(itemObject, keyName)
            }
        }

        private fun parseKey(item: JSONObject, key: String): AccessKey {
            // The field is parsed a second time as JSON and passed to the two-key constructor.
            return AccessKey(JSONObject(item.getString(key)))
        }

        /**
         * The request URL is obtained from a native call on every fetch.
         */
        private fun getRequestUrl(): String = JniUtils.yyyyzzzz()

        private fun getRootKey(): String = UrlCrypto.instance.decrypt("")

        private fun getListKey(): String = UrlCrypto.instance.decrypt("")

        private fun getItemKey(): String = UrlCrypto.instance.decrypt("")

        /**
         * The OkHttp call is cancelled only when the deferred is not yet completed at the moment
         * the handler runs.
         */
        private fun cancelCall(deferred: CompletableDeferred<String>, call: Call, cause: Throwable?) {
            if (!deferred.isCompleted) {
                call.cancel()
            }
        }
    }
}
