package unnamed

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.Invocation

/**
 * Stands for [body] when ParsedResultInterceptor sends it on, together with the Retrofit
 * [invocation] that built the request.
 */
class RequestBodyWrapper(private val body: RequestBody, val invocation: Invocation) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) = body.writeTo(sink)
}
