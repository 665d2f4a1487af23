package unnamed

import android.util.Log
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Holds one cached Retrofit for getRetrofit. createRetrofit is never cached.
 */
object RetrofitFactory {

    private var retrofitInstance: Retrofit? = null

    // raise the log level only for the duration of one message
    private fun logTagged(tag: String, message: String) {
        Logger3.state.setLevel(Log.DEBUG)
        Logger3.e2(tag, message)
        Logger3.state.setLevel(0)
    }

    private fun logOkHttp(message: String) {
        logTagged("okhttp", message)
    }

    /**
     * All three durations are 10 minutes. Body logging is added only when network logging is
     * enabled and a non-empty tag is given.
     */
    fun newClientBuilder(logTag: String? = null): qpc.a {
        val builder1 = qpc.a()
            .l(10, TimeUnit.MINUTES)
            .q0(10, TimeUnit.MINUTES)
            .g1(10, TimeUnit.MINUTES)
            .t0(true)
        if (AppFeatures.isNetworkLogEnabled() && !logTag.isNullOrEmpty()) {
            val interceptor = cx8 { message -> logTagged(logTag, message) }
            interceptor.e(cx8.b.BODY)
            builder1.c(interceptor)
        }
        return builder1
    }

    fun createRetrofit(baseUrl: String): Retrofit {
        val baseUrlHttpUrl = kx8.j.g(baseUrl)
        // Each call builds a new client and Retrofit, without the RxJava3 or sd7 call adapters.
        val okHttpClientBuilderAiService = newClientBuilder("ai_okhttp")
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrlHttpUrl)
            .client(okHttpClientBuilderAiService.f())
            .addConverterFactory(BitmapConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(DeferredCallAdapterFactory.create())
            .build()
        return retrofit
    }

    fun getRetrofit(baseUrl: String): Retrofit {
        val baseUrlHttpUrl = kx8.j.g(baseUrl)
        var instance = retrofitInstance
        if (instance != null) {
            // A different base URL rebuilds from the cached instance, keeping its client and
            // factories, and replaces the cache.
            if (instance.baseUrl() != baseUrlHttpUrl) {
                instance = instance.newBuilder()
                    .baseUrl(baseUrlHttpUrl)
                    .build()
            }
            if (instance != null) {
                retrofitInstance = instance
                return instance
            }
        }
        // The first call builds a client with shorter timeouts plus ParsedResultInterceptor. That
        // client is reused by later calls whatever their base URL.
        val okHttpClientBuilder = qpc.a()
            .c(ParsedResultInterceptor())
            .l(30, TimeUnit.SECONDS)
            .q0(60, TimeUnit.SECONDS)
            .g1(30, TimeUnit.SECONDS)
            .t0(true)

        if (AppFeatures.isNetworkLogEnabled()) {
            val loggingInterceptor = cx8 { message -> logOkHttp(message) }
            loggingInterceptor.e(cx8.b.BODY)

            okHttpClientBuilder.c(loggingInterceptor)
        }

        instance =
            Retrofit.Builder()
                .baseUrl(baseUrlHttpUrl)  // 设置你的 API 基础 URL
                .client(okHttpClientBuilder.f())
                .addConverterFactory(BitmapConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(DeferredCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addCallAdapterFactory(sd7.a.a())
                .build()
        retrofitInstance = instance
        return instance
    }

}
