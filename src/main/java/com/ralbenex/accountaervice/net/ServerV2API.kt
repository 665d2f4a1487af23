package com.ralbenex.accountaervice.net

import android.net.Uri
import android.os.Build
import com.ralbenex.accountaervice.moudle.StringDataModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.Strictness
import java.lang.reflect.Type
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit
import unnamed.AccountApi2
import unnamed.ApiService
import unnamed.BaseUrlConfig
import unnamed.CryptoHelper
import unnamed.DataMeterProxy
import unnamed.LoginApi
import unnamed.LoginApi2
import unnamed.MemberApi
import unnamed.QueryParser
import unnamed.ServerApi
import unnamed.SessionTracker
import unnamed.VerificationApi
import unnamed.a5f
import unnamed.bcf
import unnamed.ci5
import unnamed.d5f
import unnamed.hk9
import unnamed.is7
import unnamed.kx8
import unnamed.qpc
import unnamed.uz3
import unnamed.vz3

/**
 * Builds one shared Retrofit lazily and caches each API proxy created from it.
 */
object ServerV2API {

    fun getRetrofit(): Retrofit{
        // The first call builds the client; interceptor and SessionTracker are read only then, so
        // later changes are ignored.
        return  retrofitLazy.value
    }


    class TokenInterceptor : hk9 {
        override fun intercept(chain: hk9.b): bcf {
            val request = chain.request()
            val response = chain.n(request)
            // When the response carries a "refreshtoken" value, it replaces the stored token.
            response.V().c("refreshtoken")?.let {
                DataMeterProxy.setToken(it)
            }
            return response
        }
    }

     /**
      * Keyed by url.E(); saving replaces the whole list for that key rather than merging, and an
      * unknown key loads a new empty list.
      */
     private val cookieStore = HashMap<String, List<uz3>>()

    class MapCookieJar : vz3{
        override fun b(url: kx8, list: List<uz3>) {
            cookieStore[url.E()] = list
        }

        override fun a(url: kx8): List<uz3> {
            return cookieStore[url.E()] ?: ArrayList()
        }
    }

    var interceptor: hk9? = null

    var logListener: ((Any?) -> Unit)? = null
        set(value) {
            // Every assignment, even null, installs a wrapper, so each message also reaches
            // errorListener as a string, before the given listener.
            field = { message ->
                notifyListeners(value, message)
            }

        }

    var errorListener: ((String) -> Unit)? = null


    fun getSignInterceptor(): hk9{
        return hk9{ chain ->
            signAndProceed(chain)
        }
    }

    /**
     * POSTs whose is7 body has at least one field, and all non-POST requests with query
     * parameters, are re-sent as one encrypted enData value.
     */
    fun signAndProceed(chain: hk9.b): bcf{
        val request = chain.request()
        // 加密请求参数
        val newRequest = when {
            request.n() == "POST" -> {
                if(request.f() is is7 && ((request.f()) as is7).e() > 0){
                    // Stays empty if encryption returns null or throws, so the fields are dropped
                    // rather than sent in plain text.
                    var body = d5f.t("", null)
                    val formBody = request.f() as is7
                    val bodyMap = JsonObject()
                    val last = formBody.e()
                    for (i in 0 until last) {
                        bodyMap.addProperty(formBody.b(i), formBody.c(i))
                    }
                    // Added after the fields, so a field named "timestamp" is overwritten; for
                    // duplicate field names the last one wins.
                    bodyMap.addProperty("timestamp", System.currentTimeMillis())
                    try {
                        val enData = CryptoHelper.encrypt(bodyMap.toString())
                        if (enData != null) {
                            // enData goes between quotes unescaped, so it must contain no quote or
                            // backslash characters.
                            body = d5f.t("{\"enData\":\"$enData\"}", null)
                        }
                        logListener?.let {
                            it("\n")
                            it(bodyMap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val builder = request.o().t(body)
                    addCommonHeaders(builder)
                    var build = builder.b()
                    build
                }else{
                    val builder = request.o()
                    addCommonHeaders(builder)
                    // Other POST bodies pass through unchanged; only the common entries are added.
                    builder.r("POST", request.f()).b()
                }
            }

            else -> {
                val url = request.x().toString()
                var paramsString: String? = null
                val params = QueryParser.parseQueryParams(url)
                if (params.isNotEmpty()) {
                    val bodyMap = JsonObject()
                    for ((key, value) in params) {
                        if (value is String) {
                            bodyMap.addProperty(key, value)
                        } else if (value is JsonArray) {
                            // Arrays stay JSON arrays; non-string values are sent as their
                            // toString text.
                            bodyMap.add(key, value)
                        } else {
                            bodyMap.addProperty(key, value.toString())
                        }
                    }
                    bodyMap.addProperty("timestamp", System.currentTimeMillis())
                    try {
                        val enData = CryptoHelper.encrypt(bodyMap.toString())
                        // 用加密后的 enData 替换原查询参数
                        paramsString = String.format("%s?enData=%s", url.split("\\?".toRegex()).toTypedArray()[0], Uri.encode(enData))
                        logListener?.let {
                            it(bodyMap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Without parameters, or if encryption throws, the original URL is used unchanged.
                val builder = request.o().H(paramsString ?: url).g()
                addCommonHeaders(builder)
                val build = builder.b()
                build
            }

        }

        return chain.n(newRequest)
    }

    private fun notifyListeners(block: ((Any?) -> Unit)?, message: Any?) {
        // errorListener sees every message, including the blank "\n" line logged before POST
        // bodies.
        errorListener?.let { it(message.toString()) }
        block?.let { it(message) }
    }
    fun addCommonHeaders(builder: a5f.a) {

        // A failure in this outer block skips all later entries; the inner tries let clientModel,
        // aaid and channel fail alone.
        try {
            // 获取默认的 Locale
            val defaultLocale = Locale.getDefault()

            // 获取语言（例如 "en" 表示英语）
            val language = defaultLocale.language
            builder.a("language", language)
                .a("Content-Type", "application/json")
            builder.a("appId", SessionTracker.obtainInstance().getVersionName())
                .a("clientId", SessionTracker.obtainInstance().getFlavor())
                .a("osVersion", Build.VERSION.SDK_INT.toString())
                .a("system", "android")
            // The token entry is sent only while a token is stored.
            DataMeterProxy.getToken()?.let {
                builder.a("token", it)
            }
            DataMeterProxy.getDeviceModel()?.let {
                try {
                    builder.a("clientModel", it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            DataMeterProxy.getOaid()?.let {
                try {
                    builder.a("aaid", it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                builder.a("channel", SessionTracker.obtainInstance().getChannel())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

  private  val retrofitLazy: Lazy<Retrofit> = lazy {
        val client = qpc()
        val clientBuilder = client.b0()
        // 60 seconds for each of the three limits.
        clientBuilder.q0(60, TimeUnit.SECONDS)
        clientBuilder.g1(60, TimeUnit.SECONDS)
        clientBuilder.l(60, TimeUnit.SECONDS)
        // Proxy.NO_PROXY means a direct connection, ignoring any system proxy. The signing
        // interceptor is registered first, then the optional one, then TokenInterceptor.
        clientBuilder.q(MapCookieJar()).c(getSignInterceptor()).n0(
            Proxy.NO_PROXY
        )
        if (SessionTracker.obtainInstance().isEnabled()) {
            interceptor?.let { clientBuilder.c(it) }
        }
        clientBuilder.c(TokenInterceptor())
        val gson: Gson =
            GsonBuilder().setStrictness(Strictness.LENIENT).registerTypeAdapter(StringDataModel::class.java, StringDataType()).create()
        val retrofitBuilder = Retrofit.Builder().baseUrl(BaseUrlConfig.getBaseUrl()).client(clientBuilder.f())
        retrofitBuilder.addConverterFactory(
            ci5.b.a(
                gson
            )
        )
        retrofitBuilder.build()
    }

    class StringDataType : JsonDeserializer<StringDataModel>{
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StringDataModel {
            if(json.isJsonObject){
                val data = json.asJsonObject
                // "code" and "msg" must be present; if either is missing, reading it throws.
                val code = data["code"].asInt
                val msg = data["msg"].asString
                var dataStr:String? = null
                dataStr = try{
                    // Only an object is kept: {"code":0,"msg":"ok","data":{"a":1}} gives dataStr
                    // {"a":1}, while an array or null "data" gives null.
                    if(data.has("data")) data.getAsJsonObject("data").toString() else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                return StringDataModel(0).apply {
                    this.code = code
                    this.msg = msg
                    this.dataStr = dataStr
                }

            }
            // A non-object response yields a model with only type 0 set.
            return StringDataModel(0)
        }

    }


    private var cachedLoginApi2 : LoginApi2? = null
        get() {
            if(field == null){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(LoginApi2::class.java)
                    }
                }
            }
            return field
        }


    @JvmStatic
    fun getLoginApi2(): LoginApi2 {
        // Never null here, because the getter above creates the proxy on first access.
        return cachedLoginApi2!!
    }

    private var cachedAccountApi2 : AccountApi2? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(AccountApi2::class.java)
                    }
                }
            }
            return field
        }


    @JvmStatic
    fun getAccountApi2(): AccountApi2 {
        return cachedAccountApi2!!
    }

    private var cachedLoginApi : LoginApi? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(LoginApi::class.java)
                    }
                }
            }
            return field
        }

    @JvmStatic
    fun getLoginApi(): LoginApi {
        return cachedLoginApi!!
    }


    private var cachedVerificationApi : VerificationApi? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(VerificationApi::class.java)
                    }
                }
            }
            return field
        }


    @JvmStatic
    fun getVerificationApi(): VerificationApi {
        return cachedVerificationApi!!
    }


    private var cachedMemberApi : MemberApi? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(MemberApi::class.java)
                    }
                }
            }
            return field
        }


    @JvmStatic
    fun getMemberApi(): MemberApi {
        return cachedMemberApi!!
    }

    private var cachedServerApi : ServerApi? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(ServerApi::class.java)
                    }
                }
            }
            return field
        }

    @JvmStatic
    fun getServerApi(): ServerApi {
        return cachedServerApi!!
    }


    private var cachedApiService : ApiService? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(ApiService::class.java)
                    }
                }
            }
            return field
        }

    @JvmStatic
    fun getApiService(): ApiService {

        return cachedApiService!!
    }



}
