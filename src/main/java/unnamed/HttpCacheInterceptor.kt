/*
 * Serves requests from the chain's cache where it can and sends them to the network otherwise,
 * following a CacheStrategy built from the current time, the request and any cached candidate.
 * intercept ends in one of four ways: a synthesized 504 when neither source may be used, a plain
 * cache hit, a conditional hit whose headers are merged by combine after a 304, or a network
 * response. Cacheable network responses are wrapped by cacheWritingResponse, so that
 * CacheWritingSource copies each chunk into the cache entry as the caller reads it. That entry is
 * committed at end of stream and aborted on a read error or an early close that cannot drain.
 * Candidate bodies that go unused are closed.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class HttpCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val call = chain.call()
        val cache = chain.cache()
        // The lookup uses the body-stripped request, the same stripped form that put stores
        // further down.
        val candidate: Response? = cache?.get(chain.request().removeBody())

        val now = System.currentTimeMillis()

        // networkRequest is null when the network must not or need not be used, and cacheResponse
        // is null when the candidate is missing or unusable; the branches below are chosen by
        // these two values.
        val strategy = CacheStrategy.Builder(now, chain.request(), candidate).build()
        val networkRequest = strategy.networkRequest
        val cacheResponse = strategy.cacheResponse

        if (cache != null) {
            // This is reported before any branch, so the 504 and cache-hit paths are tracked too.
            cache.trackResponse(strategy)
        }

        if (candidate != null && cacheResponse == null) {
            candidate.body.closeQuietly() // The cache candidate wasn't applicable. Close it.
        }

        //If we're forbidden from using the network and the cache is insufficient, fail.
        if (networkRequest == null && cacheResponse == null) {
            // The response is built with no body, and a sent time of -1 marks that no request went
            // out.
            val response = Response.Builder()
                .request(chain.request())
                .protocol(HttpProtocol.HTTP_1_1)
                .code(504)
                .message("Unsatisfiable Request (only-if-cached)")
                .sentRequestAtMillis(-1L)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            chain.eventListener().satisfactionFailure(call, response)
            return response
        }

        // If we don't need the network, we're done.
        if (networkRequest == null) {
            // This is a pure cache hit: the returned response keeps the cached body and carries a
            // body-stripped copy as its cacheResponse.
            val response: Response = cacheResponse!!.newBuilder()
                .cacheResponse(cacheResponse.stripBody())
                .build()
            chain.eventListener().cacheHit(call, response)
            return response
        }

        if (cacheResponse != null) {
            chain.eventListener().cacheConditionalHit(call, cacheResponse)
        } else if (cache != null) {
            chain.eventListener().cacheMiss(call)
        }

        val networkResponse: Response?
        try {
            // This is the only network call; if it throws, the candidate body is closed before the
            // exception is rethrown.
            networkResponse = chain.proceed(networkRequest)
        } catch (e: Throwable) {
            // If we're crashing on I/O or otherwise, don't leak the cache body.
            candidate?.body?.closeQuietly()
            throw e
        }

        if (networkResponse == null && candidate != null) {
            candidate.body.closeQuietly()
        }

        // If we have a cache response too, then we're doing a conditional get.
        if (cacheResponse != null) {
            // On a 304 the cached body is reused with merged headers and the network timings, and
            // the 304's own body is closed because only its headers were needed.
            if (networkResponse != null && networkResponse.code() == 304) {
                val response = cacheResponse.newBuilder()
                    .headers(combine(cacheResponse.headers(), networkResponse.headers()))
                    .sentRequestAtMillis(networkResponse.sentRequestAtMillis())
                    .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis())
                    .cacheResponse(cacheResponse.stripBody())
                    .networkResponse(networkResponse.stripBody())
                    .build()

                networkResponse.body.close()

                cache!!.trackConditionalCacheHit()
                // The merged response is handed to update together with the old cached response.
                cache.update(cacheResponse, response)
                chain.eventListener().cacheHit(call, response)
                return response
            } else {
                // Any code other than 304 means the cached copy is not used, so its body is closed
                // and the network response wins.
                cacheResponse.body.closeQuietly()
            }
        }

        // Both cacheResponse and networkResponse are exposed with their bodies stripped; only the
        // returned response carries the live body.
        val response = networkResponse!!.newBuilder()
            .cacheResponse(cacheResponse?.stripBody())
            .networkResponse(networkResponse.stripBody())
            .build()

        if (cache != null) {
            val strippedRequest = networkRequest.removeBody()

            // Only responses that promise a body and that CacheStrategy allows are stored, and the
            // stored entry carries the stripped request.
            if (promisesBody(response) && CacheStrategy.isCacheable(response, strippedRequest)) {
                // Offer this request to the cache.
                val cacheRequest: CacheRequest? = cache.put(
                    response.newBuilder()
                        .request(strippedRequest)
                        .build()
                )

                val cacheWritingResponse = cacheWritingResponse(cacheRequest, response)

                // For a conditional request that got no 304, this adds a miss event after the
                // conditional-hit event sent earlier.
                if (cacheResponse != null) {
                    // This will log a conditional cache miss only.
                    chain.eventListener().cacheMiss(call)
                }
                return cacheWritingResponse
            }

            // Methods that invalidate cache entries remove the stored entry; a failed removal is
            // ignored, so the network response is still returned.
            if (HttpMethod.invalidatesCache(networkRequest.method())) {
                try {
                    cache.remove(networkRequest)
                } catch (_: IOException) {
                    // The cache cannot be written.
                }
            }
        }

        return response
    }

    /**
     * When put returned no cache request, the response passes through unchanged. Otherwise its
     * body is replaced by one that reads through CacheWritingSource, keeping the original
     * Content-Type and content length.
     */
    private fun cacheWritingResponse(cacheRequest: CacheRequest?, response: Response): Response {
        if (cacheRequest == null) return response
        val cacheBodyUnbuffered: BodySink = cacheRequest.body()

        val source = response.body.source()

        val cacheBody = cacheBodyUnbuffered.buffer()

        val cacheWritingSource = CacheWritingSource(source, cacheRequest, cacheBody)

        val contentType = response.header("Content-Type")
        val contentLength = response.body.contentLength()

        return response.newBuilder()
            .body(SourceResponseBody(contentType, contentLength, cacheWritingSource.buffer()))
            .build()
    }

    private class CacheWritingSource(
        private val source: BufferedSource,
        private val cacheRequest: CacheRequest,
        private val cacheSink: ByteSink
    ) : Source2 {
        /**
         * This flag makes the cache entry get either aborted or closed, and only once, across read
         * and close.
         */
        private var closed = false

        @Throws(IOException::class)
        override fun read(sink: Buffer2, byteCount: Long): Long {
            val bytesRead: Long
            try {
                bytesRead = source.read(sink, byteCount)
            } catch (e: IOException) {
                if (!closed) {
                    closed = true
                    cacheRequest.abort() // Failed to write a complete cache response.
                }
                throw e
            }
            if (bytesRead == -1L) {
                if (!closed) {
                    closed = true
                    cacheSink.close() // The cache response is complete!
                }
                return -1
            }
            // Only the bytes just appended are copied: if sink held 10 bytes and this read added
            // 5, its size is 15, so copying starts at offset 10 for 5 bytes.
            sink.copyTo(
                cacheSink.buffer,
                sink.size - bytesRead, bytesRead
            )
            // emit pushes the buffered bytes on toward the cache sink during each read.
            cacheSink.emit()
            return bytesRead
        }

        override fun timeout(): Timeout {
            return source.timeout()
        }

        @Throws(IOException::class)
        override fun close() {
            // An early close first tries to drain the rest within 100 ms so the entry can still
            // complete; if discard returns false, the entry is aborted. The upstream source is
            // closed either way.
            if (!closed && !discard(this, 100, TimeUnit.MILLISECONDS)) {
                closed = true
                cacheRequest.abort()
            }
            source.close()
        }
    }

    companion object {
        /**
         * Combines cached headers with network headers.
         */
        private fun combine(cachedHeaders: Headers2, networkHeaders: Headers2): Headers2 {
            // Example: cached ETag a and Content-Type text/html, with network ETag b and
            // Content-Type text/plain, give Content-Type text/html and ETag b.
            val result = Headers2.Builder()

            for (i in 0 until cachedHeaders.size) {
                val fieldName = cachedHeaders.name(i)
                val value = cachedHeaders.value(i)
                if ("Warning".equals(fieldName, ignoreCase = true) && value.startsWith("1")) {
                    continue  // Drop 1xx warnings.
                }
                // A cached field is kept when the network copy won't supply it: content headers,
                // hop-by-hop headers, or names absent from the network response.
                if (isContentHeader(fieldName) ||
                    !isEndToEndHeader(fieldName) ||
                    networkHeaders[fieldName] == null
                ) {
                    result.addUnsafe(fieldName, value)
                }
            }

            for (i in 0 until networkHeaders.size) {
                val fieldName = networkHeaders.name(i)
                // This test mirrors the one above, so each end-to-end, non-content name is taken
                // from exactly one side, the network whenever it has one.
                if (!isContentHeader(fieldName) && isEndToEndHeader(fieldName)) {
                    result.addUnsafe(fieldName, networkHeaders.value(i))
                }
            }

            return result.build()
        }

        /**
         * Returns `true` if `fieldName` is Content-Length, Content-Encoding or Content-Type.
         */
        private fun isContentHeader(fieldName: String): Boolean {
            return ("Content-Length".equals(fieldName, ignoreCase = true) ||
                    "Content-Encoding".equals(fieldName, ignoreCase = true) ||
                    "Content-Type".equals(fieldName, ignoreCase = true))
        }

        /**
         * Returns true if `fieldName` is not a hop-by-hop HTTP header.
         */
        private fun isEndToEndHeader(fieldName: String): Boolean {
            // Matching ignores case, and any name not listed counts as end-to-end.
            return !("Connection".equals(fieldName, ignoreCase = true) ||
                    "Keep-Alive".equals(fieldName, ignoreCase = true) ||
                    "Proxy-Authenticate".equals(fieldName, ignoreCase = true) ||
                    "Proxy-Authorization".equals(fieldName, ignoreCase = true) ||
                    "TE".equals(fieldName, ignoreCase = true) ||
                    "Trailers".equals(fieldName, ignoreCase = true) ||
                    "Transfer-Encoding".equals(fieldName, ignoreCase = true) ||
                    "Upgrade".equals(fieldName, ignoreCase = true))
        }
    }
}
