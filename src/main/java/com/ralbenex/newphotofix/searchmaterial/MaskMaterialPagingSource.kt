/*
 * Pages through stored masks one type at a time. The page key is an index into a cached list of
 * mask types, and each page holds every mask of that type. The first load refreshes the type list
 * through a remote mediator and reads it back from the database. Later loads reuse that list.
 */
package com.ralbenex.newphotofix.searchmaterial

import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.database.bean.MaskTypeBean
import com.ralbenex.database.paging.MaskTypeRemoteMediator
import unnamed.Logger
import unnamed.MaterialApi

class MaskMaterialPagingSource(
    private val database: TelsaTecDatabase,
    private val api: MaterialApi,
    private val region: String,
) : PagingSource<Int, MaskBean>() {

    /**
     * Filled on the first load and kept afterwards, so page keys stay valid indexes into the same
     * list; it can be read from outside but is written only here.
     */
    var stickerClassifications: List<MaskTypeBean> = emptyList()
        private set
    /**
     * True only when the region is exactly "domestic"; both DAO queries filter on this flag.
     */
    private val domestic = region == "domestic"


    private suspend fun refreshClassifications() {
        val remoteMediator = MaskTypeRemoteMediator(database, api, region)
        // The mediator's load result is ignored; the list is read from the database either way.
        if (remoteMediator.initialize() == RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH) {
            remoteMediator.load(
                LoadType.REFRESH, PagingState(emptyList(),
                    null, PagingConfig(20), 0)
            )
        }
        stickerClassifications = database.getMaskTypeDao().getByDomestic(domestic)
        // An empty list leaves no page to load, so this throws, and load turns it into an error
        // result.
        if (stickerClassifications.isEmpty()) {
            throw Exception("stickerClassification is empty")
        }
    }

    private suspend fun fetchMasksByClassName(className: String): List<MaskBean> {
        return database.getMaskDao().getByDomesticAndClass(domestic, className)
    }

    override fun getRefreshKey(state: PagingState<Int, MaskBean>): Int? {
        // A page's keys sit one either side of its own index, so prevKey 2 or nextKey 4 both give
        // 3; the first page has no prevKey, so its nextKey 1 gives 0.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MaskBean> {
        return try {
            if (stickerClassifications.isEmpty()) { refreshClassifications() }

            val position = params.key ?: 0
            // A key past the end throws here, and the catch below returns it as an error result.
            val stickerClassification = stickerClassifications[position]

            val prevKey = if (position == 0) null else position - 1
            // With five types, key 4 gives prevKey 3 and nextKey null, which stops further
            // appends.
            val nextKey = if (position == stickerClassifications.lastIndex) null else position + 1

            val stackOffset = Logger.config().stackOffset()
            val stackDepth = Logger.config().stackDepth()
            if (Logger.config().isEnabled()) {
                // Log with these stack settings, then restore the previous ones unless they were changed meanwhile
                val (savedOffset, savedDepth) = synchronized(Logger.config()) {
                    Logger.config().stackOffset() to Logger.config().stackDepth()
                }
                Logger.config().setStackOffset(stackOffset)
                Logger.config().setStackDepth(stackDepth)
                try {
                    Logger.log("load field", stickerClassification, position, prevKey, nextKey, stickerClassifications.size, stickerClassifications)
                } finally {
                    synchronized(Logger.config()) {
                        if (Logger.config().stackOffset() == stackOffset && Logger.config().stackDepth() == stackDepth) {
                            Logger.config().setStackOffset(savedOffset)
                            Logger.config().setStackDepth(savedDepth)
                        }
                    }
                }
            }
            LoadResult.Page(
                fetchMasksByClassName(stickerClassification.className),
                prevKey,
                nextKey
            )
        } catch (e: Throwable) {
            // Any failure, including the empty-list exception, becomes an error result and is not
            // rethrown.
            Logger.log("load error", e)
            LoadResult.Error(e)
        }
    }

}
