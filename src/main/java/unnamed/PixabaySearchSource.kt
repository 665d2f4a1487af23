/*
 * Searches Pixabay images through a paged request base class. obtainParameter builds the first
 * request and fetchResponse fills in an access key when it is missing before calling the Retrofit
 * API. extractItems turns hits into SearchImage items, and nextPage builds the following request
 * or returns null at the end. The first resolvePageSize call fixes the page size, and the first
 * non-null access key is cached; both are kept in plain fields.
 */
package unnamed

import com.ralbenex.database.search.pixabay.ImageHit
import com.ralbenex.database.search.pixabay.PixabayApi
import com.ralbenex.database.search.pixabay.PixabayResponse

class PixabaySearchSource :
    PageableRequest<PixabayRequest, PixabayResponse>() {

    /**
     * The Retrofit API is built on the first use of api, not when the object is constructed.
     */
    private val _api by lazy { createApi() }
    /**
     * Stays null until fetchToken gets a non-null key.
     */
    private var cachedToken: AccessKey? = null
    /**
     * -1 means no page size has been fixed yet.
     */
    private var cachedPageSize = -1

    override fun getEndpoint(): String = "Pixabay"

    override fun getOptionalValue(): String = "https://pixabay.com"

    /**
     * Because this returns false, every SearchImage built here carries allowedHotlinking = false.
     */
    override fun isEnabled(): Boolean = false

    private val api: PixabayApi
        get() = _api

    /**
     * The first call clamps the size to 3..200 and keeps it, and later calls ignore their
     * argument. For example, a first call with 500 gives 200, and a later call with 10 still gives
     * 200.
     */
    fun resolvePageSize(pageSize: Int): Int {
        return if (cachedPageSize == -1) {
            cachedPageSize = pageSize.coerceIn(3, 200)
            cachedPageSize
        } else {
            cachedPageSize
        }
    }

    override fun getCursor(params: PixabayRequest): String {
        // A request without a query gives an empty cursor.
        return params.q ?: ""
    }

    override suspend fun extractItems(response: PixabayResponse): Sequence<SearchImage> {
        // Hits that toImageItem rejects are dropped, so the sequence can be shorter than the hits
        // list.
        return response.hits.asSequence().mapNotNull { toImageItem(it) }
    }

    override fun obtainParameter(
        query: String,
        pageParams: Map<String, Any>
    ): PixabayRequest {
        // page_size is read with 10 as its default and then passes through resolvePageSize. The
        // first request always asks for page 1 with safesearch on.
        val pageSize = resolvePageSize(getInt(pageParams, "page_size", 10))
        return PixabayRequest.Builder()
            .setQuery(query)
            .setPage(1)
            .setSafesearch(true)
            .setPerPage(pageSize)
            .build()
    }

    override suspend fun fetchResponse(param: PixabayRequest): PixabayResponse {
        // A key already on the request is kept. A null or empty key is replaced with the secret of
        // the cached or freshly fetched key.
        val finalParam = if (param.key.isNullOrEmpty()) {
            param.toBuilder().setKey(fetchToken().accessKeySecret).build()
        } else {
            param
        }
        // 输出日志时临时设置日志参数，结束后恢复
        val savedOffset = AppLog.settings.stackOffset
        val savedDepth = AppLog.settings.stackDepth
        // The values read under the lock are put back in finally only if the settings still hold
        // the values written here, so a change made meanwhile is not overwritten.
        if (AppLog.settings.enabled) {
            val previousOffset: Int
            val previousDepth: Int
            synchronized(AppLog.settings) {
                previousOffset = AppLog.settings.stackOffset
                previousDepth = AppLog.settings.stackDepth
            }
            AppLog.settings.stackOffset = savedOffset
            AppLog.settings.stackDepth = savedDepth
            try {
                // The key entry is removed so the access key is not written to the log. The search
                // call below still sends the key.
                AppLog.log(
                    "PixabaySearchEngine",
                    "searchImages, page=${finalParam.page}, per_page=${finalParam.per_page}, q=${finalParam.q}",
                    finalParam.toParamMap() - "key"
                )
            } finally {
                synchronized(AppLog.settings) {
                    if (AppLog.settings.stackOffset == savedOffset && AppLog.settings.stackDepth == savedDepth) {
                        AppLog.settings.stackOffset = previousOffset
                        AppLog.settings.stackDepth = previousDepth
                    }
                }
            }
        }
        return api.search(finalParam.toParamMap())
    }

    override suspend fun nextPage(
        param: PixabayRequest,
        response: PixabayResponse,
        pageSize: Int
    ): PixabayRequest? {
        // A page size of zero or less ends paging at once.
        if (pageSize <= 0) return null
        val nextPage = (param.page ?: 1) + 1
        val perPage = param.per_page ?: resolvePageSize(pageSize)
        // More pages exist while totalHits exceeds the hits already covered. With totalHits 25 and
        // perPage 10, page 2 gives nextPage 3 and 20 < 25, so paging continues. From page 3, 30 ≥
        // 25, so it returns null.
        val hasNext = response.totalHits > 0 && response.totalHits > (nextPage - 1) * perPage
        if (!hasNext) {
            // 输出日志时临时设置日志参数，结束后恢复
            val savedOffset = AppLog.settings.stackOffset
            val savedDepth = AppLog.settings.stackDepth
            if (AppLog.settings.enabled) {
                val previousOffset: Int
                val previousDepth: Int
                synchronized(AppLog.settings) {
                    previousOffset = AppLog.settings.stackOffset
                    previousDepth = AppLog.settings.stackDepth
                }
                AppLog.settings.stackOffset = savedOffset
                AppLog.settings.stackDepth = savedDepth
                try {
                    AppLog.log(
                        "PixabaySearchEngine",
                        "getNextPageParameter, no more page, totalHits=${response.totalHits}, currentPage=${param.page }, per_page=$perPage"
                    )
                } finally {
                    synchronized(AppLog.settings) {
                        if (AppLog.settings.stackOffset == savedOffset && AppLog.settings.stackDepth == savedDepth) {
                            AppLog.settings.stackOffset = previousOffset
                            AppLog.settings.stackDepth = previousDepth
                        }
                    }
                }
            }
            return null
        }
        // 输出日志时临时设置日志参数，结束后恢复
        val savedOffset = AppLog.settings.stackOffset
        val savedDepth = AppLog.settings.stackDepth
        if (AppLog.settings.enabled) {
            val previousOffset: Int
            val previousDepth: Int
            synchronized(AppLog.settings) {
                previousOffset = AppLog.settings.stackOffset
                previousDepth = AppLog.settings.stackDepth
            }
            AppLog.settings.stackOffset = savedOffset
            AppLog.settings.stackDepth = savedDepth
            try {
                AppLog.log(
                    "PixabaySearchEngine",
                    "getNextPageParameter, page=$nextPage, per_page=$perPage, pageSize=$pageSize",
                    param.toParamMap() - "key"
                )
            } finally {
                synchronized(AppLog.settings) {
                    if (AppLog.settings.stackOffset == savedOffset && AppLog.settings.stackDepth == savedDepth) {
                        AppLog.settings.stackOffset = previousOffset
                        AppLog.settings.stackDepth = previousDepth
                    }
                }
            }
        }
        // Only page and per_page change; the query, key and safesearch setting carry over from
        // param.
        return param.toBuilder()
            .setPage(nextPage)
            .setPerPage(perPage)
            .build()
    }

    private suspend fun fetchToken(): AccessKey {
        cachedToken?.let { return it }
        // A null result is stored, and requireNotNull then throws IllegalArgumentException, so the
        // next call fetches again.
        val token = AccessKey.fetchTypeNineteen()
        cachedToken = token
        return requireNotNull(token)
    }

    private fun toImageItem(hit: ImageHit): SearchImage? {
        val preview = hit.previewURL
        val large = hit.largeImageURL
        // Both URLs must be non-null and pass isHttps; otherwise the hit is skipped.
        if (!isHttps(large) || !isHttps(preview) || preview == null || large == null) return null
        return SearchImage(
            id = hit.id,
            thumbnail = preview,
            content = large,
            source = hit,
            allowedHotlinking = isEnabled(),
            searchSource = getOptionalValue(),
            searchEngineName = getEndpoint()
        )
    }

    companion object {
        private fun createApi(): PixabayApi {
            return RetrofitFactory.instance
                .getRetrofit("https://pixabay.com/")
                .create(PixabayApi::class.java)
        }
    }
}
