/*
 * Pages stickers one classification at a time: each page key is an index into the classification
 * list, and each page holds that classification's stickers. The first load fills the
 * classification list, refreshing it through a remote mediator when needed, reads it from the
 * database and keeps it in this instance. Each page load then refreshes one classification's
 * stickers through a second mediator and reads them back from the database.
 */
package com.ralbenex.photoeraser.searchmaterial

import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.database.paging.StickerFieldsRemoteMediator
import com.ralbenex.database.paging.StickersClassificationRemoteMediator
import unnamed.MaterialApi

class StickerMaterialPagingSource(
    private val database: TelsaTecDatabase,
    private val api: MaterialApi,
    private val category: String,
) : PagingSource<Int, StickersBean>() {

    /**
     * Filled once, on the first load; later loads index into it, so page keys only make sense
     * against this list.
     */
    var stickerClassification: List<GetStickersIdBean> = emptyList()
        private set
    private val domestic get() = category == "domestic"

    /**
     * Used as the paging state for every sticker refresh, so that mediator gets no anchor and no
     * loaded pages.
     */
    val emptyState: PagingState<Int, StickersBean> by lazy {
        PagingState<Int, StickersBean>(
            pages = emptyList(),
            anchorPosition = null,
            config = PagingConfig(pageSize = 20),
            leadingPlaceholderCount = 0,
        )
    }

    /**
     * Recovers the key of the page nearest the anchor: a prevKey of 2 gives 3, and with no prevKey
     * a nextKey of 4 gives 3.
     */
    override fun getRefreshKey(state: PagingState<Int, StickersBean>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StickersBean> {
        return try {
            if (stickerClassification.isEmpty()) {
                loadClassification(params)
            }
            // A null key starts at the first classification; a key past the list's end throws here
            // and becomes an Error result.
            val index = params.key ?: 0
            val classification = stickerClassification[index]
            val stickers = fetchStickers(classification.className)
            val prevKey = if (index == 0) null else index - 1
            // With 5 classifications, index 4 gives a null nextKey, which ends the list.
            val nextKey = if (index == stickerClassification.size - 1) null else index + 1

            LoadResult.Page(
                data = stickers,
                prevKey = prevKey,
                nextKey = nextKey,
            )
        } catch (e: Throwable) {
            // Also reports an empty classification list and a failed sticker refresh with nothing
            // stored.
            LoadResult.Error(e)
        }
    }

    private suspend fun loadClassification(params: LoadParams<Int>) {
        val mediator = StickersClassificationRemoteMediator(database, api, category)
        // The refresh result is not checked; only the database read below decides whether loading
        // can go on.
        if (mediator.initialize() == RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH) {
            mediator.load(
                LoadType.REFRESH,
                PagingState<Int, GetStickersIdBean>(
                    pages = emptyList(),
                    anchorPosition = null,
                    config = PagingConfig(pageSize = params.loadSize),
                    leadingPlaceholderCount = 0,
                )
            )
        }
        stickerClassification = database.getStickersIdDao().getByDomestic(domestic)
        if (stickerClassification.isEmpty()) {
            throw Exception("stickerClassification is empty")
        }
    }

    private suspend fun fetchStickers(className: String): List<StickersBean> {
        var error: Throwable? = null
        val mediator = StickerFieldsRemoteMediator(database, api, category, className)
        if (mediator.initialize() == RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH) {
            val result = mediator.load(LoadType.REFRESH, emptyState)
            if (result is RemoteMediator.MediatorResult.Error) {
                error = result.throwable
            }
        }
        // A refresh error is only reported when nothing could be read from the database.
        val stickers = database.getStickersDao().getByTypeAndDomestic(className, domestic)
        if (stickers.isEmpty() && error != null) {
            throw error
        }
        return stickers
    }
}
