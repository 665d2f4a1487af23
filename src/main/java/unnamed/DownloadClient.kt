/*
 * Fetches a file with OkHttp and returns a Deferred that completes with the body as soon as a
 * successful response arrives, before any bytes are read. The body is wrapped so that reads from
 * its source report progress. Cancelling the Deferred cancels the HTTP call. All instances share
 * one lazily built client that ServerSetting configures.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import java.io.IOException

/**
 * Downloads files below [baseUrl]. The body is handed over unread; while the caller reads it,
 * the progress goes out in percent (0..100) of the announced length.
 */
class DownloadClient private constructor(private val baseUrl: String) {

    fun download(path: String, onProgress: (Float) -> Unit): Deferred<ResponseBody> {
        val result = CompletableDeferred<ResponseBody>()
        // Joins the two parts with exactly one slash: base "cdn/" and path "/a.zip" give
        // "cdn/a.zip".
        val url = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        val call = httpClient.newCall(Request.Builder().url(url).get().build())
        // Only a cancelled Deferred cancels the call; normal or failed completion leaves it alone.
        result.invokeOnCompletion { if (result.isCancelled) call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                result.completeExceptionally(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // A non-2xx code or a missing body fails the Deferred with the code and URL, and
                // the response is closed here because no reader will get it.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    result.completeExceptionally(IOException("Download failed: HTTP ${response.code} $url"))
                    return
                }
                // complete returns false if the Deferred was already cancelled; the body then has
                // no reader, so the response is closed.
                if (!result.complete(ProgressBody(body, onProgress))) response.close()
            }
        })
        return result
    }

    private class ProgressBody(
        private val body: ResponseBody,
        private val onProgress: (Float) -> Unit
    ) : ResponseBody() {
        /**
         * Lazy, so every source() call returns the same stream and the byte count keeps adding up.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                private var read = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val count = super.read(sink, byteCount)
                    if (count > 0) read += count
                    val length = body.contentLength()
                    // Unknown length (-1) reports nothing; with length 2000 and 500 bytes read,
                    // the callback gets 25.0. End of stream returns -1, which is not added to the
                    // count.
                    if (length > 0) onProgress(read * 100f / length)
                    return count
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }

    companion object {
        private val httpClient by lazy { ServerSetting.apply(OkHttpClient.Builder()).build() }

        fun create(baseUrl: String): DownloadClient = DownloadClient(baseUrl)
    }
}
