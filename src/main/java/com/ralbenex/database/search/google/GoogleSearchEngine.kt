/*
 * Fetches pages of Google image search results, from the public Custom Search base URL or a proxy
 * when useDefinitionServer is set, and turns them into SearchImage values. obtainParameter builds
 * the first request. fetchResponse fills in a missing key or engine id from a cached AccessKey,
 * logs the request and calls the Retrofit service. nextPage derives each following request from
 * the response until result index 100 would be passed. extractItems maps items, dropping those
 * without image data or failing the URL check. Result ids come from one counter shared by every
 * instance.
 */
package com.ralbenex.database.search.google

import androidx.compose.runtime.internal.StabilityInferred
import unnamed.AccessKey
import unnamed.GoogleSearchService
import unnamed.LanguageResolver
import unnamed.Logger3
import unnamed.PageableRequest
import unnamed.RetrofitFactory
import unnamed.SearchImage

/**
 * Runs [log] with the logger's frame settings pinned, restoring the previous
 * settings afterwards unless they were changed meanwhile.
 */
private inline fun withLoggerFrame(log: () -> Unit) {
    // These values are re-applied just before logging and compared against afterwards to detect
    // changes made by others meanwhile.
    val count = Logger3.settings.methodCount
    val offset = Logger3.settings.methodOffset
    // When logging is disabled the block never runs, so the message string is never built.
    if (Logger3.settings.isEnabled) {
        val savedCount: Int
        val savedOffset: Int
        // The snapshot is taken under the settings lock so both fields are read as one consistent
        // pair.
        synchronized(Logger3.settings) {
            savedCount = Logger3.settings.methodCount
            savedOffset = Logger3.settings.methodOffset
        }
        Logger3.settings.methodCount = count
        Logger3.settings.methodOffset = offset
        try {
            log()
        } finally {
            synchronized(Logger3.settings) {
                // The saved settings are restored only if nobody changed them while the block ran,
                // so another caller's settings are left in place.
                if (Logger3.settings.methodCount == count && Logger3.settings.methodOffset == offset) {
                    Logger3.settings.methodCount = savedCount
                    Logger3.settings.methodOffset = savedOffset
                }
            }
        }
    }
}

@StabilityInferred(parameters = 0)
class GoogleSearchEngine(
    private val useDefinitionServer: Boolean,
    private val rewriteThumbnails: Boolean
) : PageableRequest<GoogleSearchRequest, GoogleSearchResponse>() {
    /**
     * Stays null until fetchClient succeeds, so a failed fetch is retried on the next call.
     */
    private var cachedConfig: AccessKey? = null
    override fun getEndpoint(): String = "Google"

    companion object {
        /**
         * Its result is sent as the result-language parameter of every first-page request.
         */
        private fun createUserAgent(): String? = LanguageResolver().resolveLangKey()
        /**
         * Shared across all engines and incremented once per mapped item, starting at 1.
         */
        private var nextResultId = 1
    }

    /**
     * Lazy, so useDefinitionServer picks the base URL on first use, not at construction.
     */
    private val apiService: GoogleSearchService by lazy { createApiService() }

    private val userAgent: String? by lazy { createUserAgent() }

    private fun createApiService(): GoogleSearchService {
        val baseUrl = if (useDefinitionServer) {
            "https://search-proxy.example:19863/"
        } else {
            "https://customsearch.googleapis.com/"
        }
        return RetrofitFactory.instance.getRetrofit(baseUrl)
            .create(GoogleSearchService::class.java)
    }

    override suspend fun fetchResponse(request: GoogleSearchRequest): GoogleSearchResponse {
        // If either the key or cx is null or empty, both are replaced: the secret becomes the API
        // key and the id becomes the custom engine.
        val requestWithKey = if (request.key.isNullOrEmpty() || request.cx.isNullOrEmpty()) {
            val client = fetchClient()
            request.toBuilder()
                .setApiKey(client.accessKeySecret)
                .setCustomEngine(client.accessKeyId)
                .build()
        } else {
            request
        }

        withLoggerFrame {
            Logger3.d(
                "GoogleSearchEngine",
                "searchImages query: ${requestWithKey.q}, start: ${requestWithKey.start}, num: ${requestWithKey.num}, lr: ${requestWithKey.lr}, imgColorType: ${requestWithKey.imgColorType}, safe: ${requestWithKey.safe}"
            )
        }
        return apiService.search(requestWithKey.toQueryMap())
    }

    /**
     * Returns the cached key when present. Otherwise it fetches one and caches it. A null fetch
     * leaves the cache empty and checkNotNull throws IllegalStateException.
     */
    private suspend fun fetchClient(): AccessKey {
        cachedConfig?.let { return it }  // 已有缓存直接返回
        val fetched = AccessKey.fetchTypeEighteen()
        cachedConfig = fetched
        return checkNotNull(fetched)
    }

    override suspend fun nextPage(
        request: GoogleSearchRequest,
        response: GoogleSearchResponse,
        pageIndex: Int
    ): GoogleSearchRequest? {
        // The first nextPage entry must supply both a start and a positive count, or paging stops.
        val nextPage = response.queries?.nextPage?.firstOrNull()
        val nextStart = nextPage?.startIndex
        val nextCount = nextPage?.count
        if (nextStart == null || nextCount == null) return null
        if (nextCount <= 0) return null

        // Google Custom Search API only allows results up to index 100.
        val maxIndex = nextStart + nextCount - 1
        // For example, start 91 with count 10 ends at 100 and is allowed, while start 95 with
        // count 10 ends at 104 and ends paging.
        if (maxIndex > 100) {
            withLoggerFrame {
                Logger3.w(
                    "GoogleSearchEngine",
                    "Next page exceeds Google Search API limit: start=$nextStart, num=$nextCount"
                )
            }
            return null
        }

        return request.toBuilder()
            .setStartIndex(nextStart)
            .setResultCount(nextCount)
            .build()
    }

    override fun getCursor(request: GoogleSearchRequest): String {
        // A request without a query yields an empty cursor.
        return request.q ?: ""
    }

    override suspend fun extractItems(response: GoogleSearchResponse): Sequence<SearchImage> {
        // A response without items gives an empty sequence, and rejected items are skipped lazily
        // as the sequence is read.
        return response.items?.asSequence()?.mapNotNull { mapItem(it) } ?: emptySequence()
    }

    override fun obtainParameter(query: String, params: Map<String, Any>): GoogleSearchRequest {
        val transparentImage = getBoolean(params, "transparent_image", false)
        val builder = GoogleSearchRequest.Builder()
        builder.setQuery(query)
            .setStartIndex(1)
            .setResultCount(10)
            .setSearchType("image")
            .setSafeSearch("active")
            .setResultLanguage(userAgent)
        // Only when transparent_image is true is the colour filter added; otherwise no
        // imgColorType is set.
        if (transparentImage) {
            builder.setImgColorType("trans")
        }
        return builder.build()
    }

    private fun mapItem(item: GoogleSearchResponse.GoogleSearchItem): SearchImage? {
        // Items without image metadata are skipped without a warning.
        val imageMeta = item.image ?: return null
        if (!isHttps(imageMeta.thumbnailLink) || !isHttps(item.link)) {
            withLoggerFrame {
                Logger3.w(
                    "GoogleSearchEngine",
                    "Invalid image URL: ${imageMeta.thumbnailLink}, ${item.link}",
                    item
                )
            }
            return null
        }

        val thumbnailUrl = if (rewriteThumbnails) {
            // Only the first occurrence of the image-host prefix is swapped for the proxy host;
            // other thumbnail URLs pass through unchanged.
            imageMeta.thumbnailLink.replaceFirst(
                "https://encrypted-tbn0.gstatic.com",
                "https://search-proxy.example:19864"
            )
        } else {
            imageMeta.thumbnailLink
        }

        // The id is taken before the shared counter is incremented.
        return SearchImage(
            nextResultId++,
            thumbnailUrl,
            item.link,
            imageMeta,
            isEnabled(),
            getOptionalValue(),
            getEndpoint()
        )
    }
}
