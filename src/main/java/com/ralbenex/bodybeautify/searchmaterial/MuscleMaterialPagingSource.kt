/*
 * Pages muscle entries from the local database, with one page per material type in the given
 * category. The first load may refresh material types through the remote mediator. It then reads
 * the types and interleaves those whose class name starts with "muscleM" with the rest. After
 * that, a page key is an index into the interleaved list, and each page holds the muscles of that
 * one type.
 */
package com.ralbenex.bodybeautify.searchmaterial

import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.paging.MaterialTypeRemoteMediator

import unnamed.MaterialApi
import unnamed.MaterialTypeDao
import unnamed.MuscleDao

class MuscleMaterialPagingSource(
    private val database: TelsaTecDatabase,
    private val remoteService: MaterialApi,
    private val category: String
) : PagingSource<Int, MuscleBean>() {
    /**
     * True only when the category is exactly "domestic"; both DAO queries filter on this flag.
     */
    private val isDomestic = category == "domestic"

    var materialTypes: List<MaterialTypeBean> = listOf()
        private set

    /**
     * Derives the refresh key from the neighbouring page keys, so a closest page with prevKey 2
     * gives 3.
     */
    override fun getRefreshKey(state: PagingState<Int, MuscleBean>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    private suspend fun prepareMaterialTypes() {
        val remoteMediator = MaterialTypeRemoteMediator(database, remoteService, category)
        // Refreshes only when the mediator asks for an initial refresh, passing an empty paging
        // state with a page size of 20.
        if (remoteMediator.initialize() == RemoteMediator.InitializeAction.LAUNCH_INITIAL_REFRESH) {
            remoteMediator.load(
                LoadType.REFRESH,
                PagingState(
                    listOf(),
                    null,
                    PagingConfig(20),
                    0
                )
            )
        }
        val materialTypeDao: MaterialTypeDao = database.getMaterialTypeDao()
        val data = materialTypeDao.getByDomestic(isDomestic)
        val bodyTypes = data.filter { it.className.startsWith("muscleM") }
        val fatTypes = data.filter { !it.className.startsWith("muscleM") }
        // Interleave the two groups, one type from each in turn
        materialTypes = buildList {
            // For example, body types [a, b] and fat types [x] give the order a, x, b.
            for (i in 0 until maxOf(bodyTypes.size, fatTypes.size)) {
                if (i < bodyTypes.size) add(bodyTypes[i])
                if (i < fatTypes.size) add(fatTypes[i])
            }
        }
    }

    private suspend fun queryMuscles(className: String): List<MuscleBean> {
        val muscleDao: MuscleDao = database.getMuscleDao()
        return muscleDao.getByDomesticAndClassName(isDomestic, className)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MuscleBean> {
        return try {
            // The types are loaded once per instance; if none exist, materialTypes[0] throws and
            // the catch returns it as an Error.
            if (materialTypes.isEmpty()) prepareMaterialTypes()
            val currentPage = params.key ?: 0
            val dataTypeBean = materialTypes[currentPage]
            val data = queryMuscles(dataTypeBean.className)
            LoadResult.Page(
                data,
                if (currentPage == 0) null else currentPage - 1,
                if (currentPage == materialTypes.lastIndex) null else currentPage + 1
            )
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }
}
