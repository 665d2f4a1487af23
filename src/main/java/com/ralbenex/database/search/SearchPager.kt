/*
 * Builds one paging flow of image search results for the current keyword, turning each hit into T
 * with the loader. query() stores the keyword and invalidates the factory, so the Pager asks for a
 * new source. A blank keyword gets an empty source. Any other keyword gets an ImagePagingSource
 * over a repository kept per keyword. The engine, text checker, pager and flow are each built
 * once, on first use, and every repository shares that engine and one mutex.
 */
package com.ralbenex.database.search

import android.content.Context
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.EmptyPagingSource
import unnamed.FailedRollbackSearchEngine
import unnamed.LogUtils2
import unnamed.PageableRequest
import unnamed.PixabaySearchSource
import unnamed.SearchImage
import com.ralbenex.database.search.google.GoogleSearchEngine

/**
 * @param enableCache 是否要启用缓存
 * @param engineFactory 优雅方式切换搜索引擎
 * @param loader 图片加载器
 * @param T 结果列表泛型
 */
class SearchPager<T : Any>(
    context: Context,
    private val enableCache: Boolean = true,
    private val engineFactory: EngineFactory = DefaultEngineFactory(),
    private val loader: suspend (SearchImage) -> T,
) {

    /**
     * create() is called once per SearchPager through lazyEngine, so one instance keeps its first
     * engine.
     */
    interface EngineFactory {
        fun create(): PageableRequest<*, *>
    }

    class DefaultEngineFactory : EngineFactory {
        override fun create(): PageableRequest<*, *> {
            var searchEngine: PageableRequest<*, *>
            // The choice reads global flags at the moment create() runs; without the Google flag,
            // Pixabay is used alone.
            if (AppFeatures.isGoogleCached()) {
                searchEngine = GoogleSearchEngine(false, false)
                if (EffectSettings.allowSearchEngineFailedRollback) {
                    // 如果启用了搜索引擎失败回滚机制，则在Google搜索失败时自动切换到Pixabay搜索
                    val pixabaySearchSource = PixabaySearchSource()
                    searchEngine = FailedRollbackSearchEngine(searchEngine, pixabaySearchSource)
                }
            } else {
                // Pixabay 搜索
                searchEngine = PixabaySearchSource()
            }

            LogUtils2.logDebug("使用搜索引擎: ${searchEngine.getEndpoint()}")
            return searchEngine
        }

    }


    // key: 查询关键词
    private val searchers = mutableMapOf<String, PagedSearchRepository<*, *, T>>()

    // The lazy properties are named apart from getDatabase/getEngine/getPager, whose getters would clash.
    private val lazyDatabase: TextSearchChecker by lazy {
        // Built on first access, which is the first non-empty paging source or a getDatabase()
        // call.
        TextSearchChecker.createDatabase(context)
    }

    /**
     * Empty until query() sets a keyword, so sources built before that are empty.
     */
    private var query = ""

    private val mutex = Mutex()

    private val lazyEngine: PageableRequest<*, *> by lazy {
        engineFactory.create()
    }

    /**
     * Each invalidate() makes the Pager call this again, so the new source reads query as it is at
     * that time.
     */
    private val pagingSourceFactory = InvalidatingPagingSourceFactory {
        createPagingSource()
    }

    /**
     * A no-op by default, so prepare() does nothing until setPrepareCallback is called.
     */
    private var prepareCallback: suspend (String) -> Unit = {}

    /**
     * Built once and reused for every keyword, with a page size of 10 and placeholders enabled.
     */
    private val lazyPager: Pager<Int, T> by lazy {
        Pager(
            config = PagingConfig(
                pageSize = 10,
                enablePlaceholders = true,
            ),
            pagingSourceFactory = pagingSourceFactory
        )
    }

    private val pagingFlow: Flow<PagingData<T>> by lazy {
        lazyPager.flow
    }

    fun createPagingSource():PagingSource<Int, T>{
        PagedSearchRepository.log("createPagingSource: $query")
        if (query.isEmpty()) {
            return EmptyPagingSource()
        }
        return getOrCreateSearcher().let {
            // prepare is passed by reference and reads prepareCallback when called, so a callback
            // set later still takes effect.
            ImagePagingSource(it, lazyDatabase, ::prepare)
        }
    }

    fun getOrCreateSearcher(): PagedSearchRepository<*, *, T> {
        // Entries are never removed, so returning to an earlier keyword reuses the same repository
        // object.
        return searchers.getOrPut(query) {
            LogUtils2.runWithTemporaryState { LogUtils2.e("current query: $query, engine: ${lazyEngine::class.java.simpleName}") }
            PagedSearchRepository(query, lazyEngine, mutex, transparentImage = enableCache, transform = loader)
        }
    }

    /**
     * @param query 查询关键词
     */
    fun query(query: String): SearchPager<T> {
        // Calling query("cat") twice does not invalidate the second time, so the current source
        // keeps its loaded pages.
        if (query == this.query) {
            PagedSearchRepository.log("query is same as current query $query")
            return this
        }
        PagedSearchRepository.log("query: $query")

        this.query = query
        // This must follow the assignment, because the factory builds the next source from
        // this.query.
        pagingSourceFactory.invalidate()
        return this
    }

    /**
     * 准备工作
     */
    suspend fun prepare(query: String) {
        prepareCallback(query)
    }

    fun setPrepareCallback(callback: suspend (String) -> Unit): SearchPager<T> {
        prepareCallback = callback
        return this
    }

    /**
     * The query of the repository now paged; null before the first query() has built one. The
     * engine keeps no query of its own, so this is read from the repository.
     */
    fun getLatestQuery(): String? {
        // This is also null after query(""), since a blank keyword never creates a repository.
        return searchers[query]?.key
    }

    fun getDatabase(): TextSearchChecker {
        return lazyDatabase
    }

    /** Whether the repository now paged can still load more; false before the first query(). */
    fun hasMore(): Boolean {
        // This reads the map without creating a repository.
        return searchers[query]?.canLoadMore() ?: false
    }

    fun getEngine(): PageableRequest<*, *> {
        return lazyEngine
    }

    fun getPager(): Pager<Int, T> {
        return lazyPager
    }

    /**
     * Every call returns the same flow, which emits new paging data after each invalidation.
     */
    fun getPagingDataFlow(): Flow<PagingData<T>> {
        return pagingFlow
    }

}
