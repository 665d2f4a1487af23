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
import unnamed.logDebug
import com.ralbenex.database.search.google.GoogleSearchEngine

/**
 * @param enableCache 是否要启用缓存
 * @param engineFactory 优雅方式切换搜索引擎
 * @param loader 图片加载器
 * @param T 结果列表泛型
 */
class SearchPager<T>(
    context: Context,
    private val enableCache: Boolean = true,
    private val engineFactory: EngineFactory = DefaultEngineFactory(),
    private val loader: suspend (SearchImage) -> T,
) {

    interface EngineFactory {
        fun create(): PageableRequest<*, *>
    }

    class DefaultEngineFactory : EngineFactory {
        override fun create(): PageableRequest<*, *> {
            var searchEngine: PageableRequest<*, *>
            if (AppFeatures.isGoogleSearchEnabled()) {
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

            "使用搜索引擎: ${searchEngine.endpoint}".logDebug()
            return searchEngine
        }

    }


    // key: 查询关键词
    private val searchers = mutableMapOf<String, PagedSearchRepository<*, *, T>>()

    private val database: TextSearchChecker by lazy {
        TextSearchChecker.createDatabase(context)
    }

    private var query = ""

    private val mutex = Mutex()

    /**
     * Created once on first use; every repository, whatever its query, shares this engine and the
     * same mutex.
     */
    private val engine: PageableRequest<*, *> by lazy {
        engineFactory.create()
    }

    private val pagingSourceFactory = InvalidatingPagingSourceFactory {
        createPagingSource()
    }

    private var prepareCallback: suspend (String) -> Unit = {}

    private val pager: Pager<Int, T> by lazy {
        Pager(
            config = PagingConfig(
                pageSize = 10,
                enablePlaceholders = true,
            ),
            pagingSourceFactory = pagingSourceFactory
        )
    }

    private val pagingFlow: Flow<PagingData<T>> by lazy {
        pager.flow
    }

    fun createPagingSource():PagingSource<Int, T>{
        PagedSearchRepository.RepositoryLogger.d("createPagingSource: $query")
        // The query starts empty, so until query() is called the pager gets a source with no
        // items.
        if (query.isEmpty()) {
            return EmptyPagingSource()
        }
        return getOrCreateSearcher().let {
            ImagePagingSource(it, database, ::prepare)
        }
    }

    fun getOrCreateSearcher(): PagedSearchRepository<*, *, T> {
        // One repository per query string, kept for the life of this pager, so returning to an
        // earlier query reuses its repository instead of building a new one.
        return searchers.getOrPut(query) {
            LogUtils2.d3 { LogUtils2.e("current query: $query, engine: ${engine::class.java.simpleName}") }
            PagedSearchRepository(query, engine, mutex, enableCache = enableCache, loader = loader)
        }
    }

    /**
     * @param query 查询关键词
     */
    fun query(query: String): SearchPager<T> {
        // Repeating the current query keeps the existing source and its loaded pages, since
        // nothing is invalidated.
        if (query == this.query) {
            PagedSearchRepository.RepositoryLogger.d("query is same as current query $query")
            return this
        }
        PagedSearchRepository.RepositoryLogger.d("query: $query")

        this.query = query
        // The query is assigned before invalidating because the factory reads it when the pager
        // asks for a fresh source; the old source is dropped and paging restarts from the first
        // page.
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
     * Read from the shared engine, so this can differ from the query last passed to query().
     */
    fun getLatestQuery(): String? {
        return engine.latestQuery
    }

    fun getDatabase(): TextSearchChecker {
        return database
    }

    fun hasMore(): Boolean {
        return engine.hasMore
    }

    fun getEngine(): PageableRequest<*, *> {
        return engine
    }

    fun getPager(): Pager<Int, T> {
        return pager
    }

    fun getPagingDataFlow(): Flow<PagingData<T>> {
        return pagingFlow
    }

}
