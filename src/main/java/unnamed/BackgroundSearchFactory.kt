/*
 * Adapts a background-image search to the SearchDataSource contract: a lazily built SearchPager
 * turns each image result into a BackgroundBean and passes it through the supplied searchFunction
 * to produce items of type T. Queries go through isValidQuery, which runs the search and records
 * history. The paged results are exposed as a flow cached in the given scope. Item clicks pass
 * through a click gate that may need a suspending unlock before the callback runs.
 */
package unnamed

import android.content.Context
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.search.SearchPager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

abstract class BackgroundSearchFactory<T : Any>(
    private val context: Context,
    private val searchFunction: suspend (BackgroundBean) -> T,
    private val scope: CoroutineScope,
    private var onItemClick: ((T) -> Unit)? = null,
    private var filter: ((T) -> Boolean)? = null,
    private var selection: CollectionActions? = null,
    private val clickGate: CachedStrategyRegistry = CachedStrategyRegistry.resolveDefaultStrategy()
) : SearchDataSource<T> {

    override fun passesFilter(item: T): Boolean {
        // With no filter set, every item is rejected, so nothing passes until a filter is
        // supplied.
        return this.filter?.invoke(item) ?: false
    }

    override fun onItemClicked(item: T) {
        val callback = this.onItemClick
        if (callback == null) {
            return
        }
        // When the gate is active, the click only goes through once it has been unlocked
        if (getClickGate().isSearchFieldUnlockable()) {
            // The unlock check suspends, so it runs on the main dispatcher within the given scope;
            // onItemClicked returns before the callback fires or the lock is logged.
            getScope().launch(Dispatchers.Main) {
                val unlocked = getClickGate().unlockSearchResultClick(null)
                if (unlocked) {
                    callback.invoke(item)
                } else {
                    LogUtils2.logError(
                        "DefaultSearchDataFactory",
                        "Search result click is locked, cannot click: $item"
                    )
                }
            }
            return
        }
        callback.invoke(item)
    }

    override fun isValidQuery(query: String): Boolean {
        // A non-blank query starts a new search and is added to history, so this check has side
        // effects; the trimmed text, not the raw input, is searched and stored.
        val trimmed = query.trim()
        if (trimmed.isBlank()) {
            return false
        }
        searchSource.query(trimmed)
        getHistoryConfig().addHistory(trimmed)
        return true
    }

    override fun getQuery(): String? = searchSource.getLatestQuery()

    private fun getSearchFunction(): suspend (BackgroundBean) -> T = this.searchFunction

    override fun getScope(): CoroutineScope = scope

    override fun getSelection(): CollectionActions? = this.selection

    override fun getClickGate(): CachedStrategyRegistry {
        return clickGate
    }

    override fun getHistoryConfig(): SearchHistoryState = config

    override fun getPagingData(): Flow<PagingData<T>> = pagingFlow

    fun setSelection(selection: CollectionActions?) {
        this.selection = selection
    }

    fun setOnItemClick(function: ((T) -> Unit)?) {
        // Null becomes a no-op, so after this call onItemClicked no longer returns early and still
        // goes through the gate check.
        this.onItemClick = function ?: ::ignore
    }

    private fun createConfig(): SearchHistoryState {
        return SearchHistoryState("background", 10)
    }

    private fun getDao(): BackgroundDao {
        return TelsaTecDatabase.getDatabase(this.context).getBackgroundDao()
    }

    private fun createSearchSource(): SearchPager<T> {
        return SearchPager<T>(context, false) { image ->
            val dao = backgroundDao
            val thumbnailUrl = image.thumbnail
            val contentUrl = image.content
            // Reuse a stored bean for this image if one exists
            var bean = dao.findBackground("__bing_search_field__", thumbnailUrl, contentUrl)
            val searchEngineId = SearchEngineKind.DEFAULT_ENGINE.engineIdOf(image.searchEngineName)
            val engineId = IdEncoder.encodeId(
                searchEngineId,
                image.allowedHotlinking,
                false
            )
            if (bean == null) {
                // A new bean captures whether the gate requires unlocking at the moment this
                // result is mapped, not when it is clicked.
                bean = BackgroundBean(
                    image.id,
                    image.thumbnail,
                    image.content,
                    engineId,
                    getClickGate().isUnlockRequired(),
                    AppFeatures.isDomestic(),
                    "__bing_search_field__",
                    0
                )
            }
            getSearchFunction().invoke(bean)
        }
    }

    /**
     * These are built on first use; searchSource can be created by isValidQuery or getQuery before
     * the paging flow is read.
     */
    private val config by lazy { createConfig() }

    private val backgroundDao by lazy { getDao() }

    val searchSource: SearchPager<T> by lazy { createSearchSource() }

    private val pagingFlow: Flow<PagingData<T>> by lazy {
        // cachedIn lets collectors share one paging stream whose cache lives as long as the given
        // scope.
        searchSource.getPagingDataFlow().cachedIn(getScope())
    }

    private fun ignore(it: Any?) {}
}
