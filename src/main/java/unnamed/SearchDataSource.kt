package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.paging.PagingData
import coil3.ImageLoader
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

    /** Whether the user has collected [item] (the result cell's collection tag). */
    @Composable
    fun collectCollectionState(item: T): State<Boolean>

    /** The loading state of [item]'s full image (the result cell's icon). */
    @Composable
    fun getCacheState(item: T): State<Int>

    fun buildPreview(context: Context, item: T): ImageLoader

    /** The image model the result cell loads for [item]. */
    fun prepareItem(item: T): Any

    /** Whether [item] is locked (VIP); a tap on a locked result does nothing. */
    fun canShow(item: T): Boolean

    /** A tap on the result [item]. */
    suspend fun clickItem(item: T)
}
