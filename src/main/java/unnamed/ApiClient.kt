package unnamed

import android.os.Build
import android.util.Log
import com.ralbenex.commont.jni.JniUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import java.net.Proxy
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
    private var apiService: AccountApi? = null

    var firstCallTime = 0L

    // 拿cpp的key
    var appId: String = ""


    /**
     * 创建拦截器：加密请求参数并添加公共请求头
     *
     * @return
     */
    fun createInterceptor(): hk9 {
        val interceptor = hk9 { chain ->
            val request = chain.request()
            val newRequest: a5f
            val requestMethod = request.n()
            if ("POST" == requestMethod) {
                val oldBody = request.f()
                if (oldBody is is7 && oldBody.e() > 0) {
                    val newFormBodyBuilder = is7.a()

                    //用入参构建一个新的对象body，供加密使用
                    val jsonObject = JsonObject()
                    for (i in 0 until oldBody.e()) {
                        jsonObject.addProperty(oldBody.b(i), oldBody.c(i))
                    }
                    jsonObject.addProperty("timestamp", System.currentTimeMillis())

                    try {
                        if (AppFeatures.isDebugBuildCached()) {
                            LogUtils2.log(
                                "---------发送数据加密前： $jsonObject",
                                "---------发送数据加密后： ${DesCipher.encrypt(jsonObject.toString())}"
                            )
                        }

                        val encrypt = DesCipher.encrypt(jsonObject.toString())
                        //enData请求
                        newFormBodyBuilder.a("encData", encrypt)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    newRequest = request.o().t(newFormBodyBuilder.c()).apply {
                        addCommonHeaders(this)
                    }.b()
                } else {
                    newRequest =
                        request.o().apply {
                            addCommonHeaders(this)
                        }.r("POST", request.f()).b()
                }
            } else {
                var urls = request.x().toString()
                val query = UrlUtils.getQueryParams(urls)
                if (query.isNotEmpty()) {
                    // add -- param
                    val param = JsonObject()
                    for ((key, value) in query) param.addProperty(key, value)
                    param.addProperty("timestamp", System.currentTimeMillis())

                    try {
                        urls = String.format(
                            "%s?encData=%s",
                            urls.split("\\?".toRegex())
                                .toTypedArray()[0], DesCipher.encrypt(param.toString())
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                newRequest = request.o().H(urls).g().apply {
                    addCommonHeaders(this)
                }.b()
            }

            chain.n(newRequest)
        }
        return interceptor
    }

    @JvmStatic
    fun getApiService(): AccountApi {
        if (apiService == null) {
            appId = JniUtils.getAccKey()
            val httpClient = qpc().b0()

            httpClient.q0(30, TimeUnit.SECONDS)
            httpClient.g1(30, TimeUnit.SECONDS)
            httpClient.l(10, TimeUnit.SECONDS)
            httpClient.q(object : vz3 {
                override fun a(url: kx8): List<uz3> {
                    val temp = cookies[url.E()]
                    return temp ?: ArrayList()
                }

                override fun b(url: kx8, list: List<uz3>) {
                    cookies[url.E()] = list
                }
            })


            httpClient.c(createInterceptor()).n0(Proxy.NO_PROXY)
            if (AppFeatures.isDebugBuildCached()) {
                val loggingInterceptor = createLoggingInterceptor()
                httpClient.c(loggingInterceptor)
            }


            val gson = GsonBuilder().setLenient().create()


            apiService = Retrofit.Builder().baseUrl(ApiConfig.getBaseUrl()).client(
                httpClient.f()
            ).addCallAdapterFactory(
                RxJava3CallAdapterFactory.create()
            ).addConverterFactory(
                GsonConverterFactory2.create(gson)
            ).build().create(AccountApi::class.java)
        }

        return apiService!!
    }

    fun addCommonHeaders(newRequest: a5f.a) {
        // add Default Header
        newRequest.a("language", if (AppFeatures.isChineseCached()) "cn" else "en").a("appId", appId)
            .a("clientId", System.currentTimeMillis().toString() + "")
            .a("osVersion", Build.VERSION.SDK_INT.toString() + "")

        cacheDeviceInfo()

        try {
            // clientModel
            val model =
                MMKV.defaultMMKV().decodeString("deviceModel") ?: ""
            newRequest.a("clientModel", model)

            // androidID
            var aid: String? = MMKV.defaultMMKV().decodeString("aid", null)
            aid = aid ?: "null"

            if (aid.isNotEmpty()) {
                aid = DeviceIdEncoder.encode(aid)
                newRequest.a("androidID", aid)
            }

            // mac
            val mac: String? = MMKV.defaultMMKV().decodeString("mac")

            if (!mac.isNullOrEmpty()) {
                val encode = DeviceIdEncoder.encode(mac)
                newRequest.a("mac", encode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            val channel = getChannel()
            newRequest.a("channel", channel ?: "unknown")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun cacheDeviceInfo() {
        if (networkState.isAgreed()) {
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

    fun getChannel(): String? {
        return try {
            ManifestUtils.getMetaData("UMENG_CHANNEL");
        } catch (e: Exception) {
            AppFeatures.getBuildConfig().getChannel()
        }
    }

    val cookies: HashMap<String, List<uz3>> = HashMap()

    /**
     * 创建LoggingInterceptor
     *
     * @return
     */
    fun createLoggingInterceptor(): hk9 {
        val logging = cx8(HttpLogger())
        logging.e(cx8.b.BODY)
        return logging
    }

    /**
     * 说明：日志拦截器
     */
    class HttpLogger : cx8.c {
        override fun log(message: String) {
            Log.e("OkHttp", "log = $message")
        }

    }

    val networkState by lazy {
        createNetworkState()
    }

    private fun createNetworkState(): PrivacyStore {
        return PrivacyStore()
    }
}
