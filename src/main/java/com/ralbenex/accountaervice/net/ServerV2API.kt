/*
 * Builds one shared Retrofit client over OkHttp and hands out lazily created service instances for
 * the account, login, verification, member and function endpoints. Every outgoing request passes
 * the sign interceptor first, which packs form fields or query parameters plus a timestamp into
 * one DesCipher-encrypted enData value and adds common headers. If SessionTracker reports enabled,
 * the optional interceptor runs next, and TokenInterceptor runs last. TokenInterceptor stores any
 * refreshtoken response header in DataMeterProxy, which addCommonHeaders reads back as the token
 * header on later requests. Cookies live in an in-memory map keyed by host, and StringDataModel
 * responses are parsed by a custom deserializer that keeps the data object as raw JSON text.
 */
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
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.lang.reflect.Type
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.AccountApi2
import unnamed.AccountService
import unnamed.BaseUrlConfig
import unnamed.DesCipher
import unnamed.FunctionService
import unnamed.DataMeterProxy
import unnamed.LoginApi2
import unnamed.MemberApi
import unnamed.QueryParser
import unnamed.ServerSetting
import unnamed.SessionTracker
import unnamed.VerificationApi

object ServerV2API {

    /**
     * Forces the lazy build on first call, so interceptor must be assigned before then to have any
     * effect.
     */
    fun getRetrofit(): Retrofit{
        return  retrofitLazy.value
    }


    /**
     * Added last, so it sees each response before the others do; a refreshtoken header on any
     * response, success or error, is assigned to DataMeterProxy.INSTANCE.token for the token
     * header of later requests.
     */
    class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            response.header("refreshtoken")?.let {
                DataMeterProxy.INSTANCE.token = it
            }
            return response
        }
    }

     /**
      * Keyed by url.host; saving replaces the whole list for that key rather than merging, and an
      * unknown key loads a new empty list.
      */
     private val cookieStore = java.util.concurrent.ConcurrentHashMap<String, List<Cookie>>()

    /**
     * Returns the stored list as it is, with no expiry or path filtering, and cookies last only as
     * long as the process.
     */
    class MapCookieJar : CookieJar{
        override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) {
            cookieStore[url.host] = list
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return cookieStore[url.host] ?: ArrayList()
        }
    }

    /**
     * Read only while the Retrofit client is first built, and only when SessionTracker reports
     * enabled, so later assignments are ignored.
     */
    var interceptor: Interceptor? = null

    var logListener: ((Any?) -> Unit)? = null
        set(value) {
            // Stores a wrapper instead of value, so even assigning null leaves a non-null
            // listener; each call first passes message.toString() to errorListener, then the raw
            // message to the assigned block if there is one.
            field = { message ->
                notifyListeners(value, message)
            }

        }

    /**
     * Receives every logListener message as text, including the request JSON as it was before
     * encryption.
     */
    var errorListener: ((String) -> Unit)? = null


    /**
     * Each call returns a new interceptor that delegates to signAndProceed.
     */
    fun getSignInterceptor(): Interceptor{
        return Interceptor{ chain ->
            signAndProceed(chain)
        }
    }

    /**
     * POSTs whose FormBody body has at least one field, and all non-POST requests with query
     * parameters, are re-sent as one encrypted enData value.
     */
    fun signAndProceed(chain: Interceptor.Chain): Response{
        val request = chain.request()
        // 加密请求参数
        val newRequest = when {
            request.method == "POST" -> {
                // A POST with a non-form or empty form body skips encryption and takes the else
                // branch, which only adds headers.
                if(request.body is FormBody && ((request.body) as FormBody).size > 0){
                    // Stays an empty body if encrypt returns null or throws, so the request is
                    // still sent, just without its fields.
                    var body = "".toRequestBody(null)
                    val formBody = request.body as FormBody
                    val bodyMap = JsonObject()
                    val last = formBody.size
                    for (i in 0 until last) {
                        // addProperty replaces an existing key, so the last value wins for a
                        // repeated form name; for example a=1, b=2 becomes
                        // {"a":"1","b":"2","timestamp":<ms>}.
                        bodyMap.addProperty(formBody.name(i), formBody.value(i))
                    }
                    // Added after the fields, so a form field named timestamp is overwritten by
                    // the current time in milliseconds.
                    bodyMap.addProperty("timestamp", System.currentTimeMillis())
                    try {
                        val enData = DesCipher.encrypt(bodyMap.toString())
                        if (enData != null) {
                            body = "{\"enData\":\"$enData\"}".toRequestBody(null)
                        }
                        // Logs a blank line, then the JSON object before encryption.
                        logListener?.let {
                            it("\n")
                            it(bodyMap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val builder = request.newBuilder().post(body)
                    addCommonHeaders(builder)
                    var build = builder.build()
                    build
                }else{
                    val builder = request.newBuilder()
                    addCommonHeaders(builder)
                    // Keeps the original method and body and only adds the common headers.
                    builder.method("POST", request.body).build()
                }
            }

            else -> {
                val url = request.url.toString()
                var paramsString: String? = null
                // Values from the returned map are stored as strings, kept as JSON arrays, or
                // converted with toString.
                val params = QueryParser.parseQueryParams(url)
                // With no query parameters, the URL is kept as it is.
                if (params.isNotEmpty()) {
                    val bodyMap = JsonObject()
                    for ((key, value) in params) {
                        if (value is String) {
                            bodyMap.addProperty(key, value)
                        } else if (value is JsonArray) {
                            bodyMap.add(key, value)
                        } else {
                            bodyMap.addProperty(key, value.toString())
                        }
                    }
                    bodyMap.addProperty("timestamp", System.currentTimeMillis())
                    try {
                        // Everything after the first ? is replaced, so /user/info?id=7 becomes
                        // /user/info?enData=<URI-encoded ciphertext>; if encrypt throws,
                        // paramsString stays null and the original URL is sent.
                        val enData = DesCipher.encrypt(bodyMap.toString())
                        // 用加密后的 enData 替换原查询参数
                        paramsString = String.format("%s?enData=%s", url.split("\\?".toRegex()).toTypedArray()[0], Uri.encode(enData))
                        logListener?.let {
                            it(bodyMap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // get() sets the method to GET with no body, so any non-POST request, PUT or
                // DELETE included, goes out as GET.
                val builder = request.newBuilder().url(paramsString ?: url).get()
                addCommonHeaders(builder)
                val build = builder.build()
                build
            }

        }

        // Later interceptors and the server see only the rewritten request.
        return chain.proceed(newRequest)
    }

    private fun notifyListeners(block: ((Any?) -> Unit)?, message: Any?) {
        errorListener?.let { it(message.toString()) }
        block?.let { it(message) }
    }
    /**
     * addHeader appends rather than replaces, so a header already on the request is sent twice; an
     * exception among the first headers skips all the rest, but the request is still sent.
     */
    fun addCommonHeaders(builder: Request.Builder) {

        try {
            // 获取默认的 Locale
            val defaultLocale = Locale.getDefault()

            // 获取语言（例如 "en" 表示英语）
            val language = defaultLocale.language
            builder.addHeader("language", language)
                .addHeader("Content-Type", "application/json")
            builder.addHeader("appId", SessionTracker.getInstance().getVersionName())
                .addHeader("clientId", SessionTracker.getInstance().getFlavor())
                .addHeader("osVersion", Build.VERSION.SDK_INT.toString())
                .addHeader("system", "android")
            DataMeterProxy.INSTANCE.token?.let {
                builder.addHeader("token", it)
            }
            DataMeterProxy.INSTANCE.getDeviceModel()?.let {
                // OkHttp's addHeader throws on values with characters it does not allow, so this
                // inner catch drops only clientModel and keeps the later headers.
                try {
                    builder.addHeader("clientModel", it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            DataMeterProxy.INSTANCE.oaid?.let {
                try {
                    builder.addHeader("aaid", it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                // A failure here drops only the channel header.
                builder.addHeader("channel", SessionTracker.getInstance().getChannel())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

  private  val retrofitLazy: Lazy<Retrofit> = lazy {
        // Kotlin's default lazy is synchronized, so concurrent first calls still build a single
        // client.
        val client = OkHttpClient()
        val clientBuilder = ServerSetting.apply(client.newBuilder())
        // These are set after ServerSetting.apply, so the 60-second timeouts override any it set.
        clientBuilder.readTimeout(60, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS)
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS)
        // Interceptors run in the order they are added, so signing happens before the optional
        // interceptor and TokenInterceptor; NO_PROXY ignores any system proxy.
        clientBuilder.cookieJar(MapCookieJar()).addInterceptor(getSignInterceptor()).proxy(
            Proxy.NO_PROXY
        )
        if (SessionTracker.getInstance().isEnabled()) {
            interceptor?.let { clientBuilder.addInterceptor(it) }
        }
        clientBuilder.addInterceptor(TokenInterceptor())
        val gson: Gson =
            GsonBuilder().setStrictness(Strictness.LENIENT).registerTypeAdapter(StringDataModel::class.java, StringDataType()).create()
        // The base URL is read once here, so a later change does not reach this client.
        val retrofitBuilder = Retrofit.Builder().baseUrl(BaseUrlConfig.getBaseUrl()).client(clientBuilder.build())
        retrofitBuilder.addConverterFactory(
            GsonConverterFactory.create(
                gson
            )
        )
        retrofitBuilder.build()
    }

    class StringDataType : JsonDeserializer<StringDataModel>{
        /**
         * Returns type 0 with code, msg and the data object written back as a JSON string; a root
         * that is not an object gives StringDataModel(0) with nothing else set.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StringDataModel {
            if(json.isJsonObject){
                val data = json.asJsonObject
                // code and msg are read without a presence check, so a missing or JSON-null value
                // makes this call throw.
                val code = data["code"].asInt
                val msg = data["msg"].asString
                var dataStr:String? = null
                dataStr = try{
                    // A data value that is an array, a string or null fails the object cast, which
                    // is caught and leaves dataStr null; {"code":0,"msg":"ok","data":{"id":1}}
                    // gives dataStr {"id":1}.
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
            return StringDataModel(0)
        }

    }


    /**
     * Double-checked creation under the ServerV2API lock; the first call also triggers the
     * Retrofit build.
     */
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
        // The getter creates the service whenever the field is null, so !! does not throw here.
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

    /**
     * A separate cache from cachedLoginApi2, so getLoginApi and getLoginApi2 return different
     * instances of the same interface.
     */
    private var cachedLoginApi : LoginApi2? = null
        get() {
            if(field == null
            ){
                synchronized(this){
                    if(field == null){
                        field = getRetrofit().create(LoginApi2::class.java)
                    }
                }
            }
            return field
        }

    @JvmStatic
    fun getLoginApi(): LoginApi2 {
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

    /** PhoneBindRepository's passport calls; created on first use like the other services. */
    val accountService: AccountService by lazy { getRetrofit().create(AccountService::class.java) }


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

    /**
     * A separate cache from cachedAccountApi2, so getServerApi and getAccountApi2 return different
     * AccountApi2 instances.
     */
    private var cachedServerApi : AccountApi2? = null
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
    fun getServerApi(): AccountApi2 {
        return cachedServerApi!!
    }


    /**
     * A separate cache from cachedMemberApi, so getApiService and getMemberApi return different
     * MemberApi instances.
     */
    private var cachedApiService : MemberApi? = null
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
    fun getApiService(): MemberApi {

        return cachedApiService!!
    }

    /**
     * Uses synchronized lazy instead of the double-checked getter and still creates a single
     * instance.
     */
    private val functionServiceLazy: Lazy<FunctionService> = lazy { getRetrofit().create(FunctionService::class.java) }

    @JvmStatic
    fun getFunctionService(): FunctionService = functionServiceLazy.value



}
