/*
 * Keeps a Room copy of the background categories for one region in step with the server, acting as
 * the Paging RemoteMediator for GetBackgroundIdBean rows. On REFRESH, load fetches the category
 * list and hands it to updateBackground. updateBackground diffs that list against the stored ids,
 * fetches the items of each added or updated category outside any transaction, then rewrites ids
 * and items inside one transaction. A companion set shared by all instances records regions that
 * loaded, so each region goes to the network only until it succeeds once per process.
 */
package com.ralbenex.database.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.GetBackgroundIdBean
import com.ralbenex.database.diff.GetBackgroundIdBeanDiffCallback
import com.ralbenex.database.net.BackgroundNetResult
import com.ralbenex.database.net.NetResult
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import unnamed.ListDiffer
import unnamed.LogUtils2
import unnamed.MaterialApi

/**
 * Every load type ends with endOfPaginationReached = true, so the whole data set comes from the
 * single refresh and never from page-by-page loading.
 */
@OptIn(ExperimentalPagingApi::class)
class BackgroundRemoteMediator(
    private val database: TelsaTecDatabase,
    private val api: MaterialApi,
    private val region: String
) : RemoteMediator<Int, GetBackgroundIdBean>() {
    /**
     * Used for the id list: getIds, deleteByDomestic and insertIds.
     */
    private val backgroundDao = database.getBackgroundIdDao()

    /**
     * Used for category items: deleteByTypeAndDomestic and insertAll of BackgroundBean rows.
     */
    private val idDao = database.getBackgroundDao()

    /**
     * Created on the first call to updateBackground and reused for later diffs.
     */
    private val differ by lazy {
        ListDiffer(GetBackgroundIdBeanDiffCallback())
    }

    private suspend fun updateBackground(list: List<GetBackgroundIdBean>) {
        // Any region other than the exact string "domestic" counts as not domestic.
        val isDomestic = region == "domestic"
        // Compares the stored ids of this region with the new list, giving added, updated (old and
        // new item pairs) and removed entries. For example, stored [A, B] against new [A', C]
        // gives updated A→A', added C and removed B.
        val diffResult = differ.diff(backgroundDao.getIds(isDomestic), list)
        // 按当前日志配置输出，输出后还原原有配置
        run {
            // Reads the current offset and count and logs only when config.enabled. Afterwards it
            // writes the pair read under the lock back, but only if no other writer changed the
            // values during the call.
            val config = LogUtils2.config
            val offset = config.methodOffset
            val count = config.methodCount
            if (config.enabled) {
                val (savedOffset, savedCount) = synchronized(config) {
                    config.methodOffset to config.methodCount
                }
                config.methodOffset = offset
                config.methodCount = count
                try {
                    LogUtils2.log("BackgroundRemoteMediator", "updateBackground", "diffResult = $diffResult")
                } finally {
                    synchronized(config) {
                        if (config.methodOffset == offset && config.methodCount == count) {
                            config.methodOffset = savedOffset
                            config.methodCount = savedCount
                        }
                    }
                }
            }
        }

        // When nothing differs, no network call and no database write happen.
        if(!diffResult.hasChanges()) {
            run {
                val config = LogUtils2.config
                val offset = config.methodOffset
                val count = config.methodCount
                if (config.enabled) {
                    val (savedOffset, savedCount) = synchronized(config) {
                        config.methodOffset to config.methodCount
                    }
                    config.methodOffset = offset
                    config.methodCount = count
                    try {
                        LogUtils2.log("BackgroundRemoteMediator", "updateBackground", "no change")
                    } finally {
                        synchronized(config) {
                            if (config.methodOffset == offset && config.methodCount == count) {
                                config.methodOffset = savedOffset
                                config.methodCount = savedCount
                            }
                        }
                    }
                }
            }
            return
        }

        // 在事务外获取所有网络数据
        val newIds = diffResult.added + diffResult.updated.map { it.newItem }
        // Filled only for categories whose fetch succeeded. Missing keys later mark failures.
        val newCategories = mutableMapOf<String, List<BackgroundBean>>()
        if(newIds.isNotEmpty()) {
            newIds.forEach { updateId ->
                try {
                    LogUtils2.log("BackgroundRemoteMediator", "updateBackground", "updateId = $updateId")
                    // Each category is fetched on its own. All value lists of the response map are
                    // flattened, and a null list counts as empty.
                    val categories = api
                        .findBackgrounds("telsatec", region, updateId.className)
                        .await()
                        .data
                        .values
                        .flatMap { it.orEmpty() }
                        .onEach {
                            // Tags each item with its category and region so the rows can later be
                            // deleted by type and region.
                            it.type = updateId.className
                            it.isDomestic = isDomestic
                        }
                    // A duplicate className in newIds overwrites the earlier entry.
                    newCategories[updateId.className] = categories
                } catch (e: Exception) {
                    // Coroutine cancellation is rethrown so it is not mistaken for a failed
                    // category. Other errors only skip that category.
                    if (e is CancellationException) throw e
                    // 记录错误但继续处理其他分类
                    LogUtils2.log("BackgroundRemoteMediator", "updateBackground failed for ${updateId.className}", e)
                }

            }
        }

        // 在事务内只执行数据库操作
        database.withTransaction {
            // 先更新 ID 列表
            backgroundDao.deleteByDomestic(isDomestic)
            // The id list for this region is replaced; a category whose fetch failed keeps its
            // stored id (a new one is left out), so it is fetched again next time.
            val failedTypes = newIds.map { it.className }.filterNot { it in newCategories.keys }.toSet()
            val storedIds = diffResult.updated.associate { it.newItem.className to it.oldItem }
            // Example: new list [A', B, C] where the fetch of updated A' failed and the fetch of
            // added B failed. The stored A is written back, B is dropped because it has no stored
            // id, and C is inserted as given.
            backgroundDao.insertIds(list.mapNotNull { if (it.className in failedTypes) storedIds[it.className] else it })

            // 再更新分类内容
            diffResult.removed.forEach { id ->
                idDao.deleteByTypeAndDomestic(isDomestic, id.className)
            }

            // Each fetched category is deleted and then reinserted, so an empty fetch result
            // leaves that category with no rows. With no new ids, newCategories is empty.
            newCategories.forEach { (type, items) ->
                idDao.deleteByTypeAndDomestic(isDomestic, type)
                // The items already carry their type and isDomestic from the fetch.
                idDao.insertAll(items)
            }
        }

        // 记录更新结果
        run {
            val config = LogUtils2.config
            val offset = config.methodOffset
            val count = config.methodCount
            if (config.enabled) {
                val (savedOffset, savedCount) = synchronized(config) {
                    config.methodOffset to config.methodCount
                }
                config.methodOffset = offset
                config.methodCount = count
                try {
                    // A category failed when it was in newIds but got no entry in newCategories.
                    // Nothing is logged when every fetch succeeded.
                    newIds.filter { updateId ->
                        updateId.className !in newCategories.keys
                    }.let { failedCategories ->
                        if (failedCategories.isNotEmpty()) {
                            LogUtils2.log(
                                "BackgroundRemoteMediator",
                                "updateBackground",
                                "Failed to update categories: ${failedCategories.map { it.className }}"
                            )
                        }
                    }
                } finally {
                    synchronized(config) {
                        if (config.methodOffset == offset && config.methodCount == count) {
                            config.methodOffset = savedOffset
                            config.methodCount = savedCount
                        }
                    }
                }
            }
        }

    }

    /**
     * Defers to the RemoteMediator default, which asks Paging to launch an initial refresh.
     */
    override suspend fun initialize(): InitializeAction {
        return super.initialize()
    }

    companion object {
        /**
         * Set after a successful load and shared by every instance. Here it is only read for the
         * load log line.
         */
        var initialized = false

        /**
         * Regions whose load completed in this process. The concurrent set lets instances on
         * different threads share it.
         */
        private val initializedRegions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }



    /**
     * Any exception becomes MediatorResult.Error, except cancellation, which is rethrown.
     */
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, GetBackgroundIdBean>
    ): MediatorResult {
        return try {
            LogUtils2.log("BackgroundRemoteMediator", "load", "loadType = $loadType", initialized)
            val response = when (loadType) {
                LoadType.REFRESH -> {

                    // Loaded regions are tracked in the companion object, so once a region has
                    // loaded, every later REFRESH for that region returns Success without calling
                    // the network.
                    if(region in initializedRegions) {
                        return MediatorResult.Success(endOfPaginationReached = true)
                    } else {
                         api
                             .findBackgroundClasses(
                                 "telsatec", region
                             )
                             .await()

                    }
                }

                // Nothing is ever loaded before or after the single refresh.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)

                LoadType.APPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            }


            // An empty category list is treated as a failure and reported with the response code
            // and message.
            val list = response.data
            if (list.isEmpty()) {
                return MediatorResult.Error(RuntimeException("code = ${response.code} msg = ${response.msg}"))
            }

            // onEach sets isDomestic on every item, even those the filter then drops, because it
            // runs before the filter.
            val weight = list
                .onEach {
                    it.isDomestic = region == "domestic"
                }.filterNot {
                    // 过滤掉所有颜色,以及自定义
                    it.className == "Color" || it.className == "Import"
                }

            // Runs before the region is marked. If it throws, the region stays unmarked and the
            // next REFRESH tries the network again.
            updateBackground(weight)


            initialized = true
            initializedRegions.add(region)


            MediatorResult.Success(endOfPaginationReached = true)
        } catch (e: Exception) {

            if (e is CancellationException) throw e

            // The error is logged before being returned to Paging.
            LogUtils2.log("BackgroundRemoteMediator", "load", e)

            MediatorResult.Error(e)
        }
    }
}
