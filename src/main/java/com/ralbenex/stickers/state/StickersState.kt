/*
 * Holds the state behind the sticker panel: a database-backed paged list of sticker classes, one
 * cached paged sticker flow per class name, the collection page, expand/collapse state and search
 * state. Pager page 0 is the collection, and page p above 0 is class p-1 of the id list.
 * getLazyPagingItems resolves a page to a class name, then to a flow kept in
 * cacheStickersPagingFlowMap. InitState must be composed to supply focusManager and pageState, and
 * a sticker passed in through bindStickerEditor before that effect runs makes the pager scroll to
 * that sticker's class. Searches go through search(), which may first wait for an unlock, and then
 * searchQuery updates the state, the history and the search pager.
 */
package com.ralbenex.stickers.state

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseArray
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Density
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.map
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.database.paging.StickerFieldsRemoteMediator
import com.ralbenex.database.paging.StickersClassificationRemoteMediator
import com.ralbenex.database.search.PagedSearchRepository
import com.ralbenex.database.search.SearchPager
import com.ralbenex.stickers.StickerEditor
import com.ralbenex.stickers.ui.ExpandState
import com.bumptech.glide.Glide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import unnamed.AppFeatures
import unnamed.CacheKeyRequest
import unnamed.CachedStrategyRegistry
import unnamed.LanguageBean
import unnamed.Logger3
import unnamed.MaterialApi
import unnamed.RetrofitFactory
import unnamed.SearchHistoryState
import unnamed.StickerCollectionRepository
import unnamed.StickerPagingCache
import unnamed.StickerPanelDimens

/**
 * 贴纸编辑器核心状态类。
 *
 * 持有分类列表的分页数据流（[idPagingFlow]）、按分类缓存的贴纸分页流（[cacheStickersPagingFlowMap]）、
 * 展开/折叠状态（[ExpandState]）以及搜索状态（[resultsFlow], [pagedFlow]）等。
 *
 * - [remoteSource]: 远程收藏数据提供者（可选，默认 null）。
 */
class StickersState(
    internal val appContext: Context,
    density: Density,
    val scope: CoroutineScope,
    /** 远程收藏数据提供者（可选，默认 null）。 */
    private val remoteSource: StickerPagingCache? = null,
) {
    /**
     * Set by InitState while it is composed and reset to null on dispose; while it is null,
     * clearSearchFocus clears no real focus.
     */
    internal var focusManager: FocusManager? = null

    internal var pageState: PagerState? = null

    /**
     * Pending sticker from bindStickerEditor. initDefaultSticker reads and clears it, so each
     * bound sticker is applied at most once.
     */
    private var tempSticker: StickersBean? = null

    internal var stickerEditUI: StickerEditor? = null

    var pageIndex = 0

    private val api by lazy {
        RetrofitFactory
            .getRetrofit("https://privacy.example/")
            .create(MaterialApi::class.java)
    }

    /**
     * Adds the IO dispatcher to scope but keeps scope's Job, so cancelling scope also stops the
     * cachedIn sharing and every launch made here.
     */
    private val ioScope = scope + Dispatchers.IO

    @OptIn(ExperimentalPagingApi::class)
    private val idPagingFlow: Flow<PagingData<GetStickersIdBean>> by lazy {
        // area is fixed when the flow is first built, but pagingSourceFactory reads isQqCached
        // again for each new paging source. A later change therefore alters the local query but
        // not the mediator's area.
        val area = if (AppFeatures.isQqCached()) "domestic" else "foreign"
        Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = StickersClassificationRemoteMediator(
                database = TelsaTecDatabase.getDatabase(appContext),
                api, area
            ),
            pagingSourceFactory = {
                TelsaTecDatabase.getDatabase(appContext).getStickersIdDao().getPagingSource(AppFeatures.isQqCached())
            }
        ).flow
            .cachedIn(ioScope)
    }

    /**
     * Only the first non-collection class flow may come from remoteSource. The flag is cleared on
     * that first use even when remoteSource is null or has no flow.
     */
    private var firstLoad = true
    /**
     * Keyed by pager page (class index + 1) and holds the pending sticker for that page; written
     * by initDefaultSticker.
     */
    private val stickerStyleListSparseArray by lazy { SparseArray<StickersBean>() }

    /** The class pages' stickers by collection id, as they are loaded (StickerCacheAndPreloader). */
    internal val positionMap = HashMap<Int, CacheKeyRequest>()
    /**
     * Keyed by class name, with the collection page stored under collectKey. Entries are only
     * added here, so each flow and its cached pages live as long as this state.
     */
    private val cacheStickersPagingFlowMap by lazy { hashMapOf<String, Flow<PagingData<StickersBean>>>() }

    internal val glide by lazy {
        Glide.with(appContext)
    }

    val classificationStickerCollection by lazy {
        StickerCollectionRepository(appContext).apply {
            // Reads the collection's state (its long-press tip) once, when the collection is first used.
            ioScope.launch { TriggerRefreshCoroutine(this@apply)() }
        }
    }

    /**
     * The inset height is converted to pixels once, with the density given at construction.
     */
    val expandState = ExpandState(density.run { StickerPanelDimens.insetHeight().toPx() })

    /**
     * 0 when no search is shown; searchQuery sets it to 1 and clearQuery sets it back to 0.
     */
    var searchState by mutableIntStateOf(0)

    var isSearchFocused by mutableStateOf(false)

    var queryState: MutableState<String> = mutableStateOf("")

    val interactionSource = MutableInteractionSource()

    internal val stickerDao by lazy {
        TelsaTecDatabase.getDatabase(appContext).getStickersDao()
    }

    /** 分页搜索器：每个搜索结果经 [FetchSearchStickerCoroutine] 变为贴纸。 */
    private val searchPager by lazy {
        SearchPager<StickersBean>(
            appContext,
            loader = { image -> FetchSearchStickerCoroutine(this)(image) }
        )
    }

    val resultsFlow by lazy { MutableStateFlow<List<StickersBean>>(emptyList()) }

    /** 搜索分页结果。 */
    val pagedFlow: Flow<PagingData<StickersBean>> by lazy { searchPager.getPagingDataFlow() }

    val searchHistory by lazy { SearchHistoryState("sticker", 10) }

    @Composable
    @Stable
    fun getIdLazyPagingItems(): LazyPagingItems<GetStickersIdBean> = idPagingFlow.collectAsLazyPagingItems()

    /**
     * Example: position 0 gives the collection, and position 3 gives idItems[2].className. The
     * result is null while the id list is empty or while that item is still an unloaded
     * placeholder.
     */
    @Composable
    @Stable
    fun getLazyPagingItems(position: Int, idItems: LazyPagingItems<GetStickersIdBean>): LazyPagingItems<StickersBean>? =
        if (position == 0) {
            getLazyPagingItems(classificationStickerCollection.collectKey)
        } else {
            val itemCount = idItems.itemCount
            if (itemCount > 0) {
                getLazyPagingItems(idItems[position - 1]?.className)
            } else null
        }

    @Composable
    @Stable
    fun getLazyPagingItems(className: String?): LazyPagingItems<StickersBean>? {
        if (className == null) return null
        // remember keyed by className reuses the flow across recompositions, and the map keeps it
        // after the page leaves composition, so returning to a class does not restart its load.
        return remember(className) {
            cacheStickersPagingFlowMap[className] ?: createCacheStickersPagingFlow(className).also {
                cacheStickersPagingFlowMap[className] = it
            }
        }.collectAsLazyPagingItems()
    }

    @OptIn(ExperimentalPagingApi::class)
    @SuppressLint("FlowOperatorInvokedInComposition")
    fun createCacheStickersPagingFlow(className: String): Flow<PagingData<StickersBean>> {
        // The collection page never reads or clears firstLoad, so opening it first leaves the
        // remote-first chance for the first real class.
        if (className == classificationStickerCollection.collectKey) {
            return FilteredPagingFlow(classificationStickerCollection.pagingFlow, this)
                .cachedIn(ioScope)
        }

        // 首次加载时优先使用远程缓存的流
        val isFirstLoad = firstLoad
        // Example: if the first class opened is "A" and remoteSource has a flow for it, that flow
        // is returned as is. If remoteSource has none, a Pager is built below and still counts as
        // the first load.
        if (isFirstLoad) {
            firstLoad = false
            val tmpFlow = remoteSource?.getFlowFor(className)
            if (tmpFlow != null) return tmpFlow
        }

        val area = if (AppFeatures.isQqCached()) "domestic" else "foreign"
        // The mediator fetches this class's stickers for area into the database, and the paging
        // source reads them back filtered by region and class name before FilteredPagingFlowAlt
        // wraps the result.
        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = StickerFieldsRemoteMediator(
                TelsaTecDatabase.getDatabase(appContext),
                api,
                area,
                className
            ),
            pagingSourceFactory = {
                TelsaTecDatabase.getDatabase(appContext).getStickersDao().getPagingSource(AppFeatures.isQqCached(), className)
            }
        ).flow.let { FilteredPagingFlowAlt(it, this) }.let {
            // On the first load the flow is given to remoteSource.cacheFlow when there is one, else
            // cachedIn here. Later classes are cached in ioScope so several collectors share one load.
            if (isFirstLoad) {
                (remoteSource?.cacheFlow(className, it, ioScope) ?: it.cachedIn(ioScope))
            } else it.cachedIn(ioScope)
        }
    }

    /**
     * Consumes the pending sticker once, waits until its class appears in the id list, then
     * records it for that page and scrolls there. It does nothing when no sticker is pending or
     * the sticker has no type.
     */
    private fun initDefaultSticker(items: LazyPagingItems<GetStickersIdBean>) {
        val tempSticker = tempSticker
        this.tempSticker = null
        if (tempSticker == null) return

        // Logging runs only when enabled. The config values read here are put back afterwards only
        // if they are still unchanged, so a change made meanwhile by another caller is kept.
        val methodCount = Logger3.config.methodCount
        val stackOffset = Logger3.config.stackOffset
        if (Logger3.config.isEnabled) {
            val (savedMethodCount, savedStackOffset) = synchronized(Logger3.config) {
                Logger3.config.methodCount to Logger3.config.stackOffset
            }
            Logger3.config.methodCount = methodCount
            Logger3.config.stackOffset = stackOffset
            try {
                Logger3.error("initDefaultSticker", tempSticker)
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.methodCount == methodCount && Logger3.config.stackOffset == stackOffset) {
                        Logger3.config.methodCount = savedMethodCount
                        Logger3.config.stackOffset = savedStackOffset
                    }
                }
            }
        }

        // type is compared with class names in findPositionSuspend; a sticker without a type only
        // clears the pending state.
        val type = tempSticker.type ?: return

        scope.launch {
            val position = findPositionSuspend(items, type)
            // Page numbers are shifted by one for the collection page, so a class found at index 2
            // is stored under and scrolled to page 3.
            stickerStyleListSparseArray.put(position + 1, tempSticker)
            pageState?.scrollToPage(position + 1)
        }
    }

    /** Starts the caching of bean's image: the Glide cache state, or the search cache for search results. */
    internal suspend fun cacheBeanImage(bean: StickersBean) {
        StickerImagePreloader(this)(bean)
    }

    suspend fun collapseSuspend() {
        expandState.animateExpandEnd()
    }


    /**
     * Returns true and starts a collapse only when the panel is scrolling or at its start, which
     * tells the caller whether a collapse was started. It re-enables expandState and drops search
     * focus first.
     */
    fun collapseIfScrolling(): Boolean {
        if (expandState.isScrollInProgress || expandState.isAtStart) {
            expandState.isEnabled = true
            clearSearchFocus()
            scope.launch {
                expandState.animateExpandEnd()
            }
            return true
        } else return false
    }

    internal suspend fun findPositionSuspend(idItems: LazyPagingItems<GetStickersIdBean>, className: String): Int {
        // snapshotFlow re-runs whenever itemCount or a read item changes, and first suspends until
        // a match appears, so it waits until scope is cancelled if the class never shows up. The
        // loop stops at the first unloaded item, so a match beyond a placeholder is found only
        // after that item loads.
        return snapshotFlow {
            var position = -1
            for (index in 0 until idItems.itemCount) {
                val item = idItems[index] ?: break
                // 下面拿到的是顶部类别的
                if (item.className == className) {
                    position = index
                    break
                }
            }
            position
        }.first { it >= 0 }
    }

    internal suspend fun searchStickersSuspend(searchKey: String): List<StickersBean> {
        // CancellationException is rethrown so cancellation still propagates; any other failure is
        // logged and yields an empty list. Each result is copied with the current region and has
        // its image caching awaited one after another before the list returns.
        return runCatching {
            api.findSearchStickers("telsatec", searchKey, LanguageBean.language).data.map {
                it.copy(isDomestic = AppFeatures.isQqCached()).also { bean -> cacheBeanImage(bean) }
            }
        }.onFailure {
            if (it is CancellationException) throw it
            Logger3.error("backstageSearch error", it)
        }.getOrDefault(emptyList())
    }

    fun clearSearchFocus() {
        // The flag is cleared before touching the focus manager, so the state is updated even if
        // clearFocus throws.
        isSearchFocused = false
        try {
            focusManager?.clearFocus()
        } catch (e: Exception) {
            Logger3.error("clearSearchFocus error", e)
        }

        val methodCount = Logger3.config.methodCount
        val stackOffset = Logger3.config.stackOffset
        if (Logger3.config.isEnabled) {
            val (savedMethodCount, savedStackOffset) = synchronized(Logger3.config) {
                Logger3.config.methodCount to Logger3.config.stackOffset
            }
            Logger3.config.methodCount = methodCount
            Logger3.config.stackOffset = stackOffset
            try {
                Logger3.log("clearSearchFocus")
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.methodCount == methodCount && Logger3.config.stackOffset == stackOffset) {
                        Logger3.config.methodCount = savedMethodCount
                        Logger3.config.stackOffset = savedStackOffset
                    }
                }
            }
        }
    }

    /**
     * With changeStr true, the query is written into the text field. The search state, focus,
     * history and pager query then follow in that order.
     */
    private fun searchQuery(query: String, changeStr: Boolean) {
        if (changeStr) {
            queryState.value = query
        }
        PagedSearchRepository.log("search query:$query changeStr:$changeStr")

        val methodCount = Logger3.config.methodCount
        val stackOffset = Logger3.config.stackOffset
        if (Logger3.config.isEnabled) {
            val (savedMethodCount, savedStackOffset) = synchronized(Logger3.config) {
                Logger3.config.methodCount to Logger3.config.stackOffset
            }
            Logger3.config.methodCount = methodCount
            Logger3.config.stackOffset = stackOffset
            try {
                Logger3.log("search query:$query")
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.methodCount == methodCount && Logger3.config.stackOffset == stackOffset) {
                        Logger3.config.methodCount = savedMethodCount
                        Logger3.config.stackOffset = savedStackOffset
                    }
                }
            }
        }

        searchState = 1
        clearSearchFocus()
        searchHistory.addHistory(query)
        searchPager.query(query)
    }

    fun clearQuery() {
        queryState.value = ""
        searchState = 0
        clearSearchFocus()
    }

    /** 搜索：[query] 为 null 时使用输入框中的内容；搜索被锁定时等待解锁后再搜索。 */
    fun search(query: String? = null) {
        PagedSearchRepository.log("search :$query")
        // Example: search("cat") uses and shows "cat", while search() uses the text field's
        // content. An empty value does nothing.
        val value = query ?: queryState.value
        if (value.isEmpty()) {
            PagedSearchRepository.log("search query is empty")
            return
        }
        // When locked, the unlock runs on the main thread and a successful unlock always rewrites
        // the field. Otherwise, the field is rewritten only for an explicit query.
        if (CachedStrategyRegistry.isSearchUnlockEnabled()) {
            PagedSearchRepository.log("search is lock")
            scope.launch(Dispatchers.Main) {
                if (CachedStrategyRegistry.unlockSearch(null)) {
                    searchQuery(value, true)
                }
            }
            return
        }
        searchQuery(value, query != null)
    }

    /**
     * Copies bean's cache state to its twin on the other kind of page: the class pages' copy when
     * bean was picked on the collection page (fromCollection), else the collection page's copy.
     */
    fun applyStickerChange(bean: StickersBean, fromCollection: Boolean) {
        UpdateCacheStateCoroutine(bean, fromCollection, this)()
    }

    fun bindStickerEditor(editor: StickerEditor?) {
        // With a null editor, or one that has no pending sticker, both fields keep their earlier
        // values.
        val sticker = editor?.takePendingSticker() ?: return
        tempSticker = sticker
        stickerEditUI = editor
    }

    fun updateCollection(bean: StickersBean, isCollection: Boolean) {
        // Dispatchers.Default replaces the IO dispatcher but keeps scope's Job. The change is
        // fire-and-forget and keyed by bean.id.
        ioScope.launch(Dispatchers.Default) {
            if (isCollection) {
                classificationStickerCollection.addToCollection(bean.id, bean)
            } else {
                classificationStickerCollection.removeFromCollection(bean.id, bean)
            }
        }
    }

    @Composable
    fun InitState(pageState: PagerState, idItems: LazyPagingItems<GetStickersIdBean>) {
        val focusManager = LocalFocusManager.current
        // Keyed on this state, so the effect runs once per instance while InitState stays
        // composed. A different pageState or idItems passed later is not picked up, and the
        // pending sticker is checked only when the effect starts.
        DisposableEffect(this) {
            this@StickersState.focusManager = focusManager
            this@StickersState.pageState = pageState
            initDefaultSticker(idItems)
            onDispose {
                this@StickersState.focusManager = null
                this@StickersState.pageState = null
            }
        }
    }
}
