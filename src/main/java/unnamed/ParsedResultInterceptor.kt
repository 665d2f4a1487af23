/*
 * Reads a Retrofit Invocation tag and a ProgressListener tag from each request and passes untagged
 * requests through unchanged. When an invocation is tagged and a body exists, the request body is
 * wrapped with it. When a listener is tagged and the response has a body, the response body is
 * wrapped with the listener.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import java.io.IOException

class ParsedResultInterceptor : Interceptor {
    /**
     * Any exception from the tag lookup also gives null, so a failed lookup counts as a missing
     * tag.
     */
    private inline fun <reified T> Request.parseOrNull(): T? = runCatching { tag(T::class.java) }.getOrNull()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val tag = req.parseOrNull<Invocation>()
        val listener = req.parseOrNull<ProgressListener>()
        if (tag == null && listener == null) {
            return chain.proceed(req)
        }
        val body = req.body
        val response = if (tag == null || body == null) chain.proceed(req) else {
            val wrapped = RequestBodyWrapper(body, tag)
            chain.proceed(req.newBuilder().method(req.method, wrapped).build())
        }
        val responseBody = response.body ?: return response
        return if (listener == null) response else response.newBuilder().body(
            ProgressResponseBody(responseBody, listener)
        ).build()
    }
}
