package unnamed

import androidx.paging.PagingSource
import androidx.paging.PagingState

/** A source with no items: every load returns an empty last page. */
class EmptyPagingSource<Key : Any, Value : Any> : PagingSource<Key, Value>() {
    override fun getRefreshKey(state: PagingState<Key, Value>): Key? = null

    override suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value> =
        LoadResult.Page(emptyList(), prevKey = null, nextKey = null)
}
