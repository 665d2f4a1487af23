package unnamed

import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The data side of a material search page: runs the queries, pages their results and handles the
 * clicks on them. SearchScaffoldState delegates to it; BackgroundSearchFactory is the default one.
 */
interface SearchDataSource<T : Any> {
    fun passesFilter(item: T): Boolean

    fun onItemClicked(item: T)

    /** Starts a search for [query]; false when there is nothing to search for. */
    fun isValidQuery(query: String): Boolean

    fun getQuery(): String?

    fun getScope(): CoroutineScope

    fun getSelection(): CollectionActions?

    /** Decides whether a search or a result click must be unlocked first. */
    fun getClickGate(): CachedStrategyRegistry

    fun getHistoryConfig(): SearchHistoryState

    fun getPagingData(): Flow<PagingData<T>>
}
