/*
 * Builds and holds one Retrofit AccountApi whose OkHttp client rewrites each outgoing request
 * before it is sent. getApiService creates the client on first use. It loads appId, sets timeouts
 * and a per-host in-memory cookie jar, and adds the rewriting interceptor and, in debug builds, a
 * body logger. The interceptor replaces form fields or query parameters with a single encrypted
 * encData value and calls addCommonHeaders. That in turn calls cacheDeviceInfo, so device details
 * kept in MMKV can be sent as headers once the privacy policy is agreed and at least 5000 ms have
 * passed since the first request.
 */
package unnamed

import android.os.Build
import android.util.Log
import com.ralbenex.commont.jni.JniUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import java.net.Proxy
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * 说明：网络请求库
 *       1.提供统一接口
 *       2.支持debug版本和release版本
 *
 */
object ApiClient {
    /**
     * Created once by getApiService and reused by every later call.
     */
    private var apiService: AccountApi? = null

    /**
     * Time of the first cacheDeviceInfo call after the privacy policy was agreed; 0 means not yet
     * set, and it is never reset.
     */
    var firstCallTime = 0L

    // 拿cpp的key
    var appId: String = ""


    /**
     * 创建拦截器：加密请求参数并添加公共请求头
     *
     * @return
     */
    fun createInterceptor(): Interceptor {
        // A POST with a non-empty form has its fields plus a timestamp turned into JSON, encrypted
        // into one encData field; any other POST body passes unchanged. Every other method is
        // rebuilt as a GET, with its query parameters encrypted the same way.
        val interceptor = Interceptor { chain ->
            val request = chain.request()
            val newRequest: Request
            val requestMethod = request.method
            if ("POST" == requestMethod) {
                val oldBody = request.body
                if (oldBody is FormBody && oldBody.size > 0) {
                    val newFormBodyBuilder = FormBody.Builder()

                    //用入参构建一个新的对象body，供加密使用
                    val jsonObject = JsonObject()
                    for (i in 0 until oldBody.size) {
                        jsonObject.addProperty(oldBody.name(i), oldBody.value(i))
                    }
                    // Added after the form fields, so a form field that is itself named timestamp
                    // is overwritten by this value.
                    jsonObject.addProperty("timestamp", System.currentTimeMillis())

                    try {
                        // In debug builds the payload is logged before and after encryption; the
                        // logged ciphertext comes from its own encrypt call, separate from the one
                        // sent.
                        if (AppFeatures.isDebugBuildCached()) {
                            LogUtils2.log(
                                "---------发送数据加密前： $jsonObject",
                                "---------发送数据加密后： ${DesCipher.encrypt(jsonObject.toString())}"
                            )
                        }

                        // Example: fields a=1 and b=2 give {"a":"1","b":"2","timestamp":...}, and
                        // only the ciphertext of that JSON is sent.
                        val encrypt = DesCipher.encrypt(jsonObject.toString())
                        //enData请求
                        newFormBodyBuilder.add("encData", encrypt)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The original form body is dropped; the rebuilt body holds only encData.
                    newRequest = request.newBuilder().post(newFormBodyBuilder.build()).apply {
                        addCommonHeaders(this)
                    }.build()
                } else {
                    // Non-form or empty-form POSTs keep their original body and only gain the
                    // common headers.
                    newRequest =
                        request.newBuilder().apply {
                            addCommonHeaders(this)
                        }.method("POST", request.body).build()
                }
            } else {
                var urls = request.url.toString()
                val query = UrlUtils.getQueryParams(urls)
                // A request with no query parameters keeps its URL as it is.
                if (query.isNotEmpty()) {
                    // add -- param
                    val param = JsonObject()
                    for ((key, value) in query) param.addProperty(key, value)
                    // As in the POST branch, this overwrites any query parameter named timestamp.
                    param.addProperty("timestamp", System.currentTimeMillis())

                    try {
                        // Keeps everything before the first ? and appends encData, e.g. /p?a=1
                        // becomes /p?encData=<ciphertext of {"a":"1","timestamp":...}>.
                        urls = String.format(
                            "%s?encData=%s",
                            urls.split("\\?".toRegex())
                                .toTypedArray()[0], DesCipher.encrypt(param.toString())
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // get() turns any non-POST method, such as PUT or DELETE, into a GET with no body.
                newRequest = request.newBuilder().url(urls).get().apply {
                    addCommonHeaders(this)
                }.build()
            }

            chain.proceed(newRequest)
        }
        return interceptor
    }

    @JvmStatic
    fun getApiService(): AccountApi {
        if (apiService == null) {
            // Loaded before the client exists, so every request sent through it carries this appId
            // header.
            appId = JniUtils.getAccKey()
            // ServerSetting.apply receives the fresh builder; the timeouts, cookie jar and
            // interceptors below are set on the builder it returns.
            val httpClient = ServerSetting.apply(OkHttpClient().newBuilder())

            httpClient.readTimeout(30, TimeUnit.SECONDS)
            httpClient.writeTimeout(30, TimeUnit.SECONDS)
            httpClient.connectTimeout(10, TimeUnit.SECONDS)
            // Cookies live only in the in-memory cookies map, keyed by host. A response's cookies
            // replace the list stored for that host, and a host with none gets an empty list.
            httpClient.cookieJar(object : CookieJar {
                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    val temp = cookies[url.host]
                    return temp ?: ArrayList()
                }

                override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) {
                    cookies[url.host] = list
                }
            })


            // Interceptors run in the order added, so the debug logger below sees the already
            // encrypted request. NO_PROXY makes connections ignore any system proxy.
            httpClient.addInterceptor(createInterceptor()).proxy(Proxy.NO_PROXY)
            if (AppFeatures.isDebugBuildCached()) {
                val loggingInterceptor = createLoggingInterceptor()
                httpClient.addInterceptor(loggingInterceptor)
            }


            // Lenient parsing accepts malformed JSON that strict Gson would reject.
            val gson = GsonBuilder().setLenient().create()


            apiService = Retrofit.Builder().baseUrl(BaseUrlConfig.getBaseUrl()).client(
                httpClient.build()
            ).addCallAdapterFactory(
                RxJava3CallAdapterFactory.create()
            ).addConverterFactory(
                GsonConverterFactory2.create(gson)
            ).build().create(AccountApi::class.java)
        }

        return apiService!!
    }

    /**
     * Called by the interceptor for every request. clientId is the current time in milliseconds,
     * so it differs from request to request.
     */
    fun addCommonHeaders(newRequest: Request.Builder) {
        // add Default Header
        newRequest.addHeader("language", if (AppFeatures.isChineseCached()) "cn" else "en").addHeader("appId", appId)
            .addHeader("clientId", System.currentTimeMillis().toString() + "")
            .addHeader("osVersion", Build.VERSION.SDK_INT.toString() + "")

        // Runs before the MMKV reads below, so values stored by this call are already sent with
        // the current request.
        cacheDeviceInfo()

        try {
            // clientModel
            val model =
                MMKV.defaultMMKV().decodeString("deviceModel") ?: ""
            newRequest.addHeader("clientModel", model)

            // androidID
            var aid: String? = MMKV.defaultMMKV().decodeString("aid", null)
            // A missing aid becomes the text null, which is non-empty, so it still yields an
            // androidID header, encoded by DeviceIdEncoder.
            aid = aid ?: "null"

            if (aid.isNotEmpty()) {
                aid = DeviceIdEncoder.encode(aid)
                newRequest.addHeader("androidID", aid)
            }

            // mac
            val mac: String? = MMKV.defaultMMKV().decodeString("mac")

            // The mac header is sent only when a non-empty value was stored.
            if (!mac.isNullOrEmpty()) {
                val encode = DeviceIdEncoder.encode(mac)
                newRequest.addHeader("mac", encode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            val channel = getChannel()
            // Falls back to unknown when getChannel returns null.
            newRequest.addHeader("channel", channel ?: "unknown")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing until the privacy policy is agreed. The first call after that only records
     * firstCallTime, and later calls within 5000 ms do nothing. After that, if any of deviceModel,
     * aid or mac is missing or empty, all three are read again and stored. Example: first call at
     * 0 ms, call at 3000 ms skipped, call at 6000 ms stores them.
     */
    fun cacheDeviceInfo() {
        if (networkState.isAgreePrivacyPolicy) {
            if (firstCallTime == 0L) {
                firstCallTime = System.currentTimeMillis()
                return
            }
            if (System.currentTimeMillis() - firstCallTime >= 5000) {
                val kv = MMKV.defaultMMKV()
                val model = kv.decodeString("deviceModel")
                if (!model.isNullOrEmpty()) {
                    val aid = kv.decodeString("aid")
                    if (!aid.isNullOrEmpty()) {
                        val mac = kv.decodeString("mac")
                        if (!mac.isNullOrEmpty()) {
                            return
                        }
                    }
                }
                try {
                    kv.encode(
                        "deviceModel",
                        "${com.ralbenex.codeutils.DeviceUtils.getManufacturer()}|${com.ralbenex.codeutils.DeviceUtils.getModel()}"
                    )
                    kv.encode("mac", com.ralbenex.codeutils.DeviceUtils.getMacAddress())
                    kv.encode("aid", com.ralbenex.codeutils.DeviceUtils.getAndroidId())

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads the channel from manifest meta-data and uses the build config's flavorChannel only if
     * that read throws; the result may be null.
     */
    fun getChannel(): String? {
        return try {
            ManifestMetaData.getMetaData("UMENG_CHANNEL");
        } catch (e: Exception) {
            AppFeatures.getBuildConfig().flavorChannel
        }
    }

    /**
     * Concurrent map shared by the cookie jar; its contents last only as long as the process.
     */
    val cookies: MutableMap<String, List<Cookie>> = java.util.concurrent.ConcurrentHashMap()

    /**
     * 创建LoggingInterceptor
     *
     * @return
     */
    fun createLoggingInterceptor(): Interceptor {
        // BODY level logs request and response lines, headers and bodies; this logger is only
        // added in debug builds.
        val logging = HttpLoggingInterceptor(HttpLogger())
        logging.level = HttpLoggingInterceptor.Level.BODY
        return logging
    }

    /**
     * 说明：日志拦截器
     */
    class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // Writes each logged line at error level under the OkHttp tag.
            Log.e("OkHttp", "log = $message")
        }

    }

    /**
     * Created on first access, which happens in cacheDeviceInfo.
     */
    val networkState by lazy {
        createNetworkState()
    }

    private fun createNetworkState(): PrivacyPolicyPrefs {
        // Anonymous subclass that overrides nothing.
        return object : PrivacyPolicyPrefs() {}
    }
}
