/*
 * Loads hair beans as exactly two pages: key 0 asks for the `false` flag and key 1 for the `true`
 * flag, both passed to the fetch as `man`. Each page builds a HairRemoteMediator, runs its REFRESH
 * when initialize asks for one, then reads rows from the hair DAO filtered by that flag and by
 * whether `region` is "domestic". A remote error is rethrown only when the local query comes back
 * empty, and anything thrown during a load becomes LoadResult.Error.
 */
package com.ralbenex.bodybeautify.searchmaterial

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator

import com.ralbenex.bodybeautify.controller.hairstyle.data.HairRemoteMediator
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.HairBean

import unnamed.MaterialApi

@OptIn(ExperimentalPagingApi::class)
class HairMaterialPagingSource(
    private val database: TelsaTecDatabase,
    private val service: MaterialApi,
    private val region: String
) : PagingSource<Int, HairBean>() {

    /**
     * Stays empty until the first load fills it; the flag at index i is the one used for page key
     * i.
     */
    private var pageFlags = listOf<Boolean>()

    private val isDomestic = region == "domestic"

    private fun initPageFlags() {
        pageFlags = listOf(false, true)
    }

    // 从本地数据库中查找数据，如果数据库没有，那么会从api中拉取接口.
    private suspend fun fetchHairs(man: Boolean): List<HairBean> {
        val remoteMediator = HairRemoteMediator(man, isDomestic, database, service)
        var launchInitialRefresh: Throwable? = null
        val initializeAction = remoteMediator.initialize()
        if (initializeAction == RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH) {
            // A hand-built state with no loaded pages lets the mediator run a REFRESH without a
            // Pager driving it.
            val pagingState = PagingState<Int, HairBean>(emptyList(), null, PagingConfig(pageSize = 20), 0)
            val result = remoteMediator.load(LoadType.REFRESH, pagingState)
            if (result is RemoteMediator.MediatorResult.Error) {
                launchInitialRefresh = result.throwable
            }
        }

        val beans = database.getHairDao().queryByFlags(man, isDomestic)
        // Rows already stored are returned even if the refresh failed.
        if (beans.isEmpty() && launchInitialRefresh != null) {
            throw launchInitialRefresh
        }
        return beans
    }

    override fun getRefreshKey(state: PagingState<Int, HairBean>): Int? {
        // If the page nearest the anchor has prevKey 0, the refresh key is 1; if it has no prevKey
        // but has nextKey 1, the refresh key is 0.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HairBean> {
        return try {
            if (pageFlags.isEmpty()) {
                initPageFlags()
            }

            // A null key starts at page 0, which has no prevKey; page 1 is the last index, so its
            // nextKey is null and paging stops there.
            val index = params.key ?: 0
            val result = fetchHairs(pageFlags[index])
            LoadResult.Page(
                result,
                if (index == 0) null else index - 1,
                if (index == pageFlags.size - 1) null else index + 1
            )
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }

}
