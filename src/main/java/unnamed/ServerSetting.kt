package unnamed

import com.alibaba.sdk.android.oss.ClientConfiguration
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The one setting for the app's servers: the JVM system property [PROPERTY] (a base URL such as
 * `http://127.0.0.1:8080/`). While it is set, every request of a client built through [apply] goes to
 * that server instead of the host the code names, which is passed on in the `X-Forwarded-Host` header;
 * unset, requests go where the code sends them. It is read at each request.
 */
object ServerSetting {
    const val PROPERTY = "telsatec.server"
    const val ORIGINAL_HOST = "X-Forwarded-Host"

    @JvmStatic
    fun server(): HttpUrl? = System.getProperty(PROPERTY)?.trim()?.toHttpUrlOrNull()

    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val server = server()
        val url = request.url
        if (server == null || (url.host == server.host && url.port == server.port)) {
            chain.proceed(request)
        } else {
            val redirected = url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(request.newBuilder().url(redirected).header(ORIGINAL_HOST, url.host).build())
        }
    }

    /** Adds the redirect to [builder]; every place that builds an HTTP client calls this. */
    @JvmStatic
    fun apply(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor(interceptor)

    /**
     * The settings for an Aliyun OSS client: while the setting is set, the SDK's requests go through an
     * HTTP client that carries the redirect; unset, null, so the SDK keeps its own defaults.
     */
    @JvmStatic
    fun ossConfiguration(): ClientConfiguration? =
        if (server() == null) null else ClientConfiguration().apply { okHttpClient = apply(OkHttpClient.Builder()).build() }
}
