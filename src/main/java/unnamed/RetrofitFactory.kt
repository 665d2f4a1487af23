/*
 * Builds Retrofit instances on OkHttp clients that first pass through ServerSetting.apply.
 * getRetrofit keeps one shared instance; when asked for a different base URL, it rebuilds from the
 * cached one, so the client, converters and call adapters carry over. createRetrofit builds a
 * fresh instance with its own client on every call. In debug builds both attach a body-level
 * logging interceptor that writes through logTagged.
 */
package unnamed

import android.util.Log
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    /**
     * Set by getRetrofit and replaced whenever the base URL changes; createRetrofit leaves it
     * alone.
     */
    private var retrofitInstance: Retrofit? = null

    /** This factory, for the callers that reach it through an instance. */
    val instance: RetrofitFactory
        get() = this

    // raise the log level only for the duration of one message
    private fun logTagged(tag: String, message: String) {
        Logger3.state.setLevel(Log.DEBUG)
        Logger3.e2(tag, message)
        // The level is set to 0 afterward, whatever it was before the call.
        Logger3.state.setLevel(0)
    }

    private fun logOkHttp(message: String) {
        logTagged("okhttp", message)
    }

    /**
     * All three durations are 10 minutes. Body logging is added only in a debug build when
     * a non-empty tag is given.
     */
    fun newClientBuilder(logTag: String? = null): OkHttpClient.Builder {
        // Timeouts set after ServerSetting.apply replace any that it placed on the builder.
        val builder1 = ServerSetting.apply(OkHttpClient.Builder())
            .connectTimeout(10, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .retryOnConnectionFailure(true)
        if (AppFeatures.isDebugBuildCached() && !logTag.isNullOrEmpty()) {
            val interceptor = HttpLoggingInterceptor { message -> logTagged(logTag, message) }
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder1.addInterceptor(interceptor)
        }
        return builder1
    }

    fun createRetrofit(baseUrl: String): Retrofit {
        val baseUrlHttpUrl = baseUrl.toHttpUrl()
        // Each call builds a new client and Retrofit, without the RxJava3 or Flow call adapters.
        val okHttpClientBuilderAiService = newClientBuilder("ai_okhttp")
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrlHttpUrl)
            .client(okHttpClientBuilderAiService.build())
            .addConverterFactory(BitmapConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(DeferredCallAdapterFactory.create())
            .build()
        return retrofit
    }

    fun getRetrofit(baseUrl: String): Retrofit {
        val baseUrlHttpUrl = baseUrl.toHttpUrl()
        var instance = retrofitInstance
        if (instance != null) {
            if (instance.baseUrl() != baseUrlHttpUrl) {
                // newBuilder keeps the existing client and factories, so only the base URL
                // changes.
                instance = instance.newBuilder()
                    .baseUrl(baseUrlHttpUrl)
                    .build()
            }
            if (instance != null) {
                retrofitInstance = instance
                return instance
            }
        }
        // The shared client uses 30-second connect and write timeouts and a 60-second read
        // timeout.
        val okHttpClientBuilder = ServerSetting.apply(OkHttpClient.Builder())
            .addInterceptor(ParsedResultInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        if (AppFeatures.isDebugBuildCached()) {
            val loggingInterceptor = HttpLoggingInterceptor { message -> logOkHttp(message) }
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            // Added after ParsedResultInterceptor, so it logs the request after that interceptor
            // has handled it and the response before that interceptor sees it.
            okHttpClientBuilder.addInterceptor(loggingInterceptor)
        }

        // Retrofit asks converter factories in the order added, so BitmapConverterFactory is tried
        // before Gson, which accepts any type.
        instance =
            Retrofit.Builder()
                .baseUrl(baseUrlHttpUrl)  // 设置你的 API 基础 URL
                .client(okHttpClientBuilder.build())
                .addConverterFactory(BitmapConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(DeferredCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addCallAdapterFactory(FlowCallAdapterFactory.create())
                .build()
        retrofitInstance = instance
        return instance
    }

}
