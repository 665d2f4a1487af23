/*
 * Wraps two pageable search engines so that a failed first-page search on the primary engine falls
 * through to the fallback engine. Each parameter and response is tagged with the engine it belongs
 * to. obtainParameter builds a first-page parameter that holds the primary parameter and a
 * deferred fallback parameter. fetchResponse tries the primary and, on a non-cancellation
 * exception, forces the deferred parameter and queries the fallback. nextPage and getCursor then
 * follow whichever engine answered, and tell the two apart by whether the deferred value was
 * forced.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CancellationException

/**
 * 主引擎 -> 回退引擎
 *
 * 若主引擎在第一页搜索失败，创建回退引擎参数并执行回退引擎。
 * 若主引擎在第一页之后的下一页搜索失败，不回退。
 */
class FailedRollbackSearchEngine<
        P1 : Any, R1 : Any, P2 : Any, R2 : Any, S1 : PageableRequest<P1, R1>, S2 : PageableRequest<P2, R2>>(
        private val primaryEngine: S1,
        private val fallbackEngine: S2,
) :
        PageableRequest<
                FailedRollbackSearchEngine.SearchParameter<P1, P2>,
                FailedRollbackSearchEngine.SearchResponse<R1, R2>
                >() {

    /**
     * A search always starts with FirstPageParameter, and nextPage only ever produces
     * SourceParameter or FallbackParameter for later pages.
     */
    sealed class SearchParameter<P1, P2>

    data class SourceParameter<P1, P2>(val param1: P1) : SearchParameter<P1, P2>()

    data class FallbackParameter<P1, P2>(val param2: P2) : SearchParameter<P1, P2>()

    /**
     * Carries the fallback parameter lazily, so the fallback engine's obtainParameter runs only if
     * the primary first-page search fails. Whether the lazy value was initialized is how later
     * steps tell that the fallback was taken.
     */
    data class FirstPageParameter<P1, P2>(
            val param1: P1,
            val lazyFallbackParameter: Lazy<P2>,
    ) : SearchParameter<P1, P2>()

    /**
     * Each response records which engine answered, so extractItems and nextPage can route back to
     * that same engine.
     */
    sealed class SearchResponse<R1, R2>

    data class SourceResponse<R1, R2>(val response1: R1) : SearchResponse<R1, R2>()

    data class FallbackResponse<R1, R2>(val response2: R2) : SearchResponse<R1, R2>()

    /**
     * Cleared by every obtainParameter call and set by fetchResponse on fallback, so it only
     * reflects the most recent search on this instance; concurrent searches on one instance share
     * it.
     */
    var usingFallback = false
        private set

    /**
     * Counts obtainParameter calls that got past the primary engine's obtainParameter; nothing
     * here resets it.
     */
    var searchCount = 0
        private set

    @Deprecated("结果不准确，请使用 SearchImage.searchSource")
    override fun getOptionalValue(): String? {
        Log.w("FailedRollbackSearchEngine", "getSearchSource 返回实际使用的搜索引擎")
        // Chooses the engine by usingFallback, so until a first-page search has fallen back this
        // reports the primary engine's value.
        return if (usingFallback) fallbackEngine.getOptionalValue()
        else primaryEngine.getOptionalValue()
    }

    @Deprecated("结果不准确，请使用 SearchImage.allowedHotlinking")
    override fun isEnabled(): Boolean {
        Log.w("FailedRollbackSearchEngine", "isAllowHotlinking 返回主搜索引擎的设置")
        return if (usingFallback) fallbackEngine.isEnabled()
        else primaryEngine.isEnabled()
    }

    /**
     * The primary engine's obtainParameter runs eagerly and any exception from it propagates,
     * while the fallback's runs only when the lazy value is read, capturing image and params.
     */
    override fun obtainParameter(
            image: String,
            params: Map<String, Any>,
    ): SearchParameter<P1, P2> {
        usingFallback = false
        return FirstPageParameter(
                primaryEngine.obtainParameter(image, params),
                lazy { fallbackEngine.obtainParameter(image, params) }
        ).also {
            // If the primary engine's obtainParameter throws, this increment is skipped, but
            // usingFallback has already been cleared.
            searchCount++
        }
    }

    override suspend fun fetchResponse(
            param: SearchParameter<P1, P2>,
    ): SearchResponse<R1, R2>? {
        // SourceParameter and FallbackParameter go straight to their own engine with no retry;
        // only FirstPageParameter is guarded by the try/catch.
        return when (param) {
            is SourceParameter ->
                primaryEngine.fetchResponse(param.param1)?.let { SourceResponse(it) }
            is FallbackParameter ->
                fallbackEngine.fetchResponse(param.param2)?.let { FallbackResponse(it) }
            is FirstPageParameter -> {
                try {
                    // A null result from the primary is returned as null rather than treated as a
                    // failure, so it does not trigger the fallback.
                    primaryEngine.fetchResponse(param.param1)?.let { SourceResponse(it) }
                } catch (e: Exception) {
                    // Rethrowing cancellation keeps coroutine cancellation from being turned into
                    // a fallback search.
                    if (e is CancellationException) throw e
                    LogUtils2.logDebug("${primaryEngine.getEndpoint()} 搜索失败，正在回退 ${fallbackEngine.getEndpoint()}")
                    usingFallback = true
                    // Offset and depth are captured here, at the catch site, and are written back
                    // as the context while the warning is logged.
                    val p = LogUtils2.logContext.offset
                    val s = LogUtils2.logContext.depth

                    if (LogUtils2.logContext.enabled) {
                        // 输出日志期间使用调用处的上下文，结束后恢复原值
                        val savedPrefix: Int
                        val savedSuffix: Int
                        synchronized(LogUtils2.logContext) {
                            savedPrefix = LogUtils2.logContext.offset
                            savedSuffix = LogUtils2.logContext.depth
                        }
                        LogUtils2.logContext.offset = p
                        LogUtils2.logContext.depth = s
                        try {
                            LogUtils2.w(
                                    "FailedRollbackSearchEngine",
                                    "Primary search engine failed, falling back to secondary. Error: ${e.message}",
                                    "SourceEngine: ${primaryEngine}",
                                    "FallbackEngine: ${fallbackEngine}",
                                    e
                            )
                        } finally {
                            synchronized(LogUtils2.logContext) {
                                // Restores the saved values only when offset and depth still
                                // equal the values set here. Values changed by someone else
                                // meanwhile are kept.
                                if (LogUtils2.logContext.offset == p && LogUtils2.logContext.depth == s) {
                                    LogUtils2.logContext.offset = savedPrefix
                                    LogUtils2.logContext.depth = savedSuffix
                                }
                            }
                        }
                    }

                    // Reading value here initializes the lazy parameter. nextPage and
                    // getCursor later rely on that. A failure here is not caught.
                    fallbackEngine.fetchResponse(param.lazyFallbackParameter.value)?.let { FallbackResponse(it) }
                }
            }
        }
    }

    override suspend fun nextPage(
            param: SearchParameter<P1, P2>,
            response: SearchResponse<R1, R2>,
            page: Int,
    ): SearchParameter<P1, P2>? {
        // Routing follows the response type. A mismatched pair, such as a SourceResponse with a
        // FallbackParameter, ends paging with null.
        return when (response) {
            is SourceResponse -> {
                val param1 = when (param) {
                    is FirstPageParameter -> param.param1
                    is SourceParameter -> param.param1
                    else -> return null
                }
                // The primary engine's next-page parameter is wrapped as SourceParameter, so page
                // two and later never fall back even if they fail.
                primaryEngine.nextPage(param1, response.response1, page)
                        ?.let { SourceParameter<P1, P2>(it) }
            }
            is FallbackResponse -> {
                val param2 = when (param) {
                    is FirstPageParameter -> {
                        // 未回退过时，没有回退引擎的下一页
                        if (!param.lazyFallbackParameter.isInitialized()) return null
                        // This value was created inside fetchResponse when the primary's first
                        // page threw, so the fallback engine's nextPage receives the same
                        // parameter that produced its first page.
                        param.lazyFallbackParameter.value
                    }
                    is FallbackParameter -> param.param2
                    else -> return null
                }
                fallbackEngine.nextPage(param2, response.response2, page)
                        ?.let { FallbackParameter<P1, P2>(it) }
            }
        }
    }

    /**
     * For a first page, the cursor switches to the fallback engine once fetchResponse has forced
     * the fallback parameter. Called before fetchResponse, it gives the primary engine's cursor.
     */
    override fun getCursor(param: SearchParameter<P1, P2>): String {
        return when (param) {
            is FirstPageParameter ->
                if (param.lazyFallbackParameter.isInitialized()) {
                    fallbackEngine.getCursor(param.lazyFallbackParameter.value)
                } else {
                    primaryEngine.getCursor(param.param1)
                }

            is SourceParameter -> primaryEngine.getCursor(param.param1)
            is FallbackParameter -> fallbackEngine.getCursor(param.param2)
        }
    }

    /**
     * Items come from exactly one engine per response; results of the two engines are never
     * merged.
     */
    override suspend fun extractItems(response: SearchResponse<R1, R2>): Sequence<SearchImage>? {
        return when (response) {
            is SourceResponse -> primaryEngine.extractItems(response.response1)
            is FallbackResponse -> fallbackEngine.extractItems(response.response2)
        }
    }

    override fun getEndpoint(): String {
        // For example, a primary endpoint "a" and a fallback endpoint "b" give "FailedRollback(a
        // -> b)".
        return "FailedRollback(${primaryEngine.getEndpoint()} -> ${fallbackEngine.getEndpoint()})"
    }

}
