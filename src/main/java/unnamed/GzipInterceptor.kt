/*
 * Negotiates and unwraps compressed HTTP responses for an OkHttp client, using the decoders passed
 * in. When the request names no Accept-Encoding, intercept advertises every decoder's name in that
 * header. decodeResponse then matches the reply's Content-Encoding through findEncoding and swaps
 * the body for the decoder's stream. Requests that already set Accept-Encoding are forwarded and
 * returned untouched, which leaves decoding to the caller.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.promisesBody
import okio.BufferedSource
import okio.Source
import okio.buffer

open class GzipInterceptor(vararg encodings: ContentDecoder) :
    Interceptor {
    val encodings: Array<out ContentDecoder>
    val acceptEncodingHeader: String

    init {

        this.encodings = encodings
        // With decoders named gzip and deflate, this yields "gzip, deflate".
        this.acceptEncodingHeader = this.encodings.joinToString(", ") { it.encodingName }
    }

    fun decodeResponse(response: Response): Response {
        // Responses that cannot carry a body, such as HEAD replies, are returned as they are.
        if (!response.promisesBody()) {
            return response
        }

        val fileResponse = response.body ?: return response
        val encoding = response.header("Content-Encoding")
        if (encoding != null) {
            val decoder = findEncoding(encoding)
            if (decoder != null) {
                val source =
                    decoder.decode(fileResponse.source()).buffer()
                // Both headers are dropped because they describe the encoded bytes. The new body
                // reports length -1, meaning unknown.
                return response.newBuilder()
                    .removeHeader("Content-Encoding")
                    .removeHeader("Content-Length")
                    .body(source.asResponseBody(fileResponse.contentType(), -1L))
                    .build()
            }
        }
        return response
    }

    fun findEncoding(encoding: String): ContentDecoder? {
        for (decoder in encodings) {
            // The whole header value is compared without regard to case. "GZIP" matches gzip, but
            // a list such as "gzip, br" matches nothing, and the response passes through.
            if (decoder.encodingName.equals(encoding, ignoreCase = true)) {
                return decoder
            }
        }
        return null
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val acceptEncoding = chain.request().header("Accept-Encoding")
        if (encodings.isNotEmpty() && acceptEncoding == null) {
            val request = chain.request()
                .newBuilder()
                .header("Accept-Encoding", this.acceptEncodingHeader)
                .build()

            val response = chain.proceed(request)
            return decodeResponse(response)
        }
        return chain.proceed(chain.request())
    }

    /**
     * Content decoders should decode content with the [encodingName] encoding.
     */
    interface ContentDecoder {
        /**
         * Return the encoding name. It will be matched to the
         * "Content-Encoding" http header.
         *
         * @return the encoding name
         */
        val encodingName: String

        /**
         * Decode the input source.
         *
         * @param from the input source
         * @return the decoded source
         */
        fun decode(from: BufferedSource): Source
    }
}
