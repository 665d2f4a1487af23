/*
 * Keeps a Room table of tutorials in step with a remote list for a Paging 3 pager. Only REFRESH
 * calls the network, and PREPEND or APPEND end pagination at once. On success, each item gets its
 * region, language and position, and update compares the list with the table by name, rewriting
 * only changed rows inside a transaction. On any exception, syncLocalFallback fills or replaces
 * the table from a bundled JSON asset, parsed lazily once per instance, and the error goes back to
 * Paging. A companion flag and key, shared by all instances, stop repeat refreshes for the same
 * region and language.
 */
package com.ralbenex.database.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.bean.TutorialItemBean

import java.io.InputStreamReader
import java.util.concurrent.CancellationException

import unnamed.GsonHolder
import unnamed.LogUtils2
import unnamed.MaterialApi
import unnamed.BlankStrings

/**
 * 教程列表远程拉取与本地缓存的协调器（Paging3）。
 *
 * ## 设计要点
 * - **仅 [LoadType.REFRESH] 请求网络**：**PREPEND / APPEND** 不触发网络加载，直接返回 [RemoteMediator.MediatorResult.Success]。
 * - [hasUpdated] 标记「是否已从网络成功刷过一次」，已刷过则 REFRESH 不再请求网络。
 * - **地域维度**：`region == "domestic"` 时视为国内（[TutorialAllBean.domestic] = true）。
 * - **网络成功路径**：请求 [MaterialApi.requestTutorialListAsync]；打日志；将每条数据的 domestic / language / order 写好；调用 [update] 与库内数据比对，仅做必要的写入与删除。
 * - **网络失败路径**：记录日志后调用 [syncLocalFallback] 用 assets 中的 json 对齐本地库；协程取消异常重新抛出，其余返回 [RemoteMediator.MediatorResult.Error]。
 *
 * @property database 存放教程数据的 Room [TelsaTecDatabase]
 * @property remoteSource 拉取教程列表的 [MaterialApi]
 * @property region 地域标识，`"domestic"` 为国内
 * @property language 文案语言，用于库内筛选与本地 json 的取值
 */
@OptIn(ExperimentalPagingApi::class)
class TutorialRemoteMediator(
    private val database: TelsaTecDatabase,   // 本地 Room，读写教程
    private val remoteSource: MaterialApi,        // 教程列表接口
    private val region: String,
    private val language: String
) : RemoteMediator<Int, TutorialAllBean>() {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance in the process,
         * whatever its region or language. After one successful refresh, later REFRESH loads with
         * the same region and language skip the network until the process restarts.
         */
        var hasUpdated = false

        // 最近一次成功刷新对应的地域与语言
        private var updatedKey: String? = null
    }

    // 用于资产文件「懒加载」读取，仅首次访问 `localData` 时 parse 一次
    private val localData: Map<String, List<TutorialAllBean>> by lazy {
        // readLocalJson gives null on any read or parse failure, so a missing or broken asset
        // leaves an empty map and the fallback then inserts nothing.
        readLocalJson() ?: emptyMap()
    }

    private val tutorialDao = database.getTutorialDao()

    // domestic = 地域字符串为 "domestic"
    private val isDomestic = region == "domestic"

    /**
     * 核心加载入口。
     * @param loadType 决定刷新/分页是否触发网络；本实现仅 REFRESH 会读接口。
     */
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, TutorialAllBean>
    ): MediatorResult {
        try {
            // Only one page is ever requested; the same number goes into the request and the log
            // line.
            val page = 1
            // PREPEND/APPEND 不请求网络，直接返回成功
            val result = when (loadType) {
                // Reporting end of pagination here means Paging adds nothing at either end, so
                // every row comes from the single refresh.
                LoadType.PREPEND,
                LoadType.APPEND -> return MediatorResult.Success(true)
                // The skip check needs both parts of the stored key to match, so an earlier
                // refresh for domestic|en does not stop a network refresh for domestic|ja.
                LoadType.REFRESH -> {
                    // 已成功从远端同步过一次则本会话内不再 REFRESH 网络
                    if (hasUpdated && updatedKey == "$region|$language") {
                        LogUtils2.log("test_", "no need updated", region, language)
                        return MediatorResult.Success(true)
                    }
                    val queryString1 =
                        remoteSource.findAllTutorials("telsatec", "android", region, language, "text_and_image", page)
                    // await suspends until the request finishes; if it fails, the exception is
                    // thrown into the catch below and leads to the local fallback.
                    queryString1.await()
                }
            }

            // 接口返回的 data 为教程列表
            val data = (result.data as List<TutorialAllBean>)

            // 临时设置日志配置输出，结束后若配置未被改动则恢复原值
            val stackOffset = LogUtils2.logConfig.stackOffset
            val stackDepth = LogUtils2.logConfig.stackDepth
            if (LogUtils2.logConfig.isEnabled) {
                // Under the config's lock the pair is read a second time as the values to restore,
                // and the first reading is written back before logging.
                val (savedOffset, savedDepth) = synchronized(LogUtils2.logConfig) {
                    LogUtils2.logConfig.stackOffset to LogUtils2.logConfig.stackDepth
                }
                LogUtils2.logConfig.stackOffset = stackOffset
                LogUtils2.logConfig.stackDepth = stackDepth
                try {
                    LogUtils2.log("test_", "updateInfo", region, language, page, data.size,
                        data.joinToString { it.name })
                    LogUtils2.log(data.find { it.name == "AI人脸去模糊" })
                } finally {
                    // The saved pair is put back only if the settings still hold the values
                    // written before logging, so a change made meanwhile by another caller is not
                    // overwritten.
                    synchronized(LogUtils2.logConfig) {
                        if (LogUtils2.logConfig.stackOffset == stackOffset &&
                            LogUtils2.logConfig.stackDepth == stackDepth
                        ) {
                            LogUtils2.logConfig.stackOffset = savedOffset
                            LogUtils2.logConfig.stackDepth = savedDepth
                        }
                    }
                }
            }
            // 写入地域、语言与顺序后再与库内比对
            data.forEachIndexed { index, bean ->
                bean.isDomestic = isDomestic
                // order is the item's index in the network list, so the third tutorial gets 2.
                bean.language = language
                bean.order = index
            }

            update(data)
            // The flag and key are set only after update returns; if update throws, the catch runs
            // the fallback and the next refresh tries the network again.
            hasUpdated = true
            updatedKey = "$region|$language"
            return MediatorResult.Success(true)
        } catch (e: Exception) {
            // Every exception lands here, including network failures, database errors and a failed
            // cast of the response data.
            LogUtils2.log("test_", e.message, e)
            // 网络失败：再尝试用本地 json 对齐一遍库
            syncLocalFallback()
            // Cancellation is rethrown so the coroutine ends as cancelled instead of handing
            // Paging an Error result.
            if (e is CancellationException) throw e
            return MediatorResult.Error(e)
        }
    }

    /**
     * An empty table gets a plain insert; otherwise rows are matched by name within the current
     * language and only differences are written.
     */
    private suspend fun update(list: List<TutorialAllBean>) {
        val dbList = tutorialDao.getAll()    // 当前库内表全量
        if (dbList.isEmpty()) {
            tutorialDao.insertAll(list)
            return
        }

        // 库内语言与请求语言不一致时整表替换
        if (language != dbList.getOrNull(0)?.language) {
            // Delete and insert share one Room transaction, so if the insert fails the delete
            // rolls back and the old rows stay.
            database.withTransaction {
                tutorialDao.deleteAll()
                tutorialDao.insertAll(list)
            }
            return
        }

        // delList：库内存在、但网络数据中已没有同名条目的
        val delList = dbList.filter { item ->
            list.none { it.name == item.name }
        }

        // updateList：库内没有，或同名但关键字段有变（见 [isSameTutorial]）需覆盖
        val updateList = list.filter { item ->
            val dbItem = dbList.find { it.name == item.name }
            // Example: the table holds A and B, the network sends a changed B and a new C, so
            // delList is [A] and updateList is [B, C].
            dbItem == null || !isSameTutorial(dbItem, item)
        }
        LogUtils2.log("test_","updateSize",delList.size,updateList.size)

        // When nothing differs the table is left untouched, so rows whose only change is their
        // position keep their stored order.
        if(delList.isNotEmpty() || updateList.isNotEmpty()){
            database.withTransaction {
                delList.forEach {
                    tutorialDao.deleteByLanguageAndName(language, it.name)
                }
                updateList.forEach {
                    // Each changed row is deleted first so that the insert below replaces it
                    // instead of adding a second row with the same name.
                    tutorialDao.deleteByLanguageAndName(language, it.name)
                }
                // Each changed row keeps the region, language and order that load() set from its
                // position in the full network list.
                tutorialDao.insertAll(updateList)
            }
        }
    }

    /**
     * 网络拉取失败时的兜底：
     * - 若本地一条都没有：尝试插入 json 中属于当前 [language] 的列表；
     * - 若已有数据但「第一条的语言」与请求语言不一致：整表删掉再插 json，防止混种语言；
     * - 已对齐语言：不处理
     */
    private suspend fun syncLocalFallback() {
        // The table is read twice, once to test for emptiness and once for the first row's
        // language.
        if (tutorialDao.getAll().isEmpty()) {
            localData[language]?.let {
                // The asset beans are changed in place inside the lazily cached map, so a later
                // fallback on the same instance reuses those same objects.
                it.forEachIndexed { index, item ->
                    item.isDomestic = isDomestic
                    item.language = language
                    item.order = index
                }
                tutorialDao.insertAll(it)
            }
            return
        }

        // A table whose first row already has the requested language is kept, so data from an
        // earlier successful refresh takes priority over the asset.
        if (tutorialDao.getAll().getOrNull(0)?.language == language) return

        // If the asset has no entry for this language, the table stays empty after this delete.
        tutorialDao.deleteAll()
        localData[language]?.let {
            it.forEachIndexed { index, item ->
                item.isDomestic = isDomestic
                item.language = language
                item.order = index
            }
            tutorialDao.insertAll(it)
        }
    }

    /**
     * 判断库内条目与远端条是否「内容等价」，用于决定是否需重写。
     * 逐项覆盖文案、素材与业务字段，不比较 [TutorialAllBean.order] 等在 [update] 里写入 bean 后再写库的字段。
     */
    fun isSameTutorial(existingLocal: TutorialAllBean, incomingRemote: TutorialAllBean): Boolean {
        // A difference in any single field, such as view_num, makes the remote item count as
        // changed and be rewritten.
        return existingLocal.id == incomingRemote.id &&
                existingLocal.name == incomingRemote.name &&
                existingLocal.desc == incomingRemote.desc &&
                existingLocal.cover_url == incomingRemote.cover_url &&
                sameItems(existingLocal.items, incomingRemote.items) &&
                existingLocal.sign == incomingRemote.sign &&
                existingLocal.baseSign == incomingRemote.baseSign &&
                existingLocal.keyword == incomingRemote.keyword &&
                existingLocal.view_num == incomingRemote.view_num &&
                existingLocal.like_num == incomingRemote.like_num &&
                existingLocal.created_at == incomingRemote.created_at
    }

    /**
     * 逐条比对子项的 text / image_url / desc，比对前先经 [BlankStrings.orEmptyIfBlank] 处理；null 列表视为空列表。
     */
    private fun sameItems(a: List<TutorialItemBean>?, b: List<TutorialItemBean>?): Boolean {
        val a2 = a ?: emptyList()
        val b2 = b ?: emptyList()
        // Lists of different lengths differ at once; otherwise items are compared by position, so
        // the same items in another order count as different.
        if (a2.size != b2.size) return false
        for (i in a2.indices) {
            val x = a2[i]
            val y = b2[i]
            // Only text, image_url and desc are compared; other item fields are ignored.
            if (BlankStrings.orEmptyIfBlank(x.text) != BlankStrings.orEmptyIfBlank(y.text) ||
                BlankStrings.orEmptyIfBlank(x.image_url) != BlankStrings.orEmptyIfBlank(y.image_url) ||
                BlankStrings.orEmptyIfBlank(x.desc) != BlankStrings.orEmptyIfBlank(y.desc)
            ) return false
        }
        return true
    }

    /**
     * 从 `json/TutorialLocalData.json` 解析出「语言 -> 教程数组」的 Map；与 [syncLocalFallback] 配合。
     * 协程被取消则**重新抛出** [CancellationException]，符合结构化并发要求。
     */
    private fun readLocalJson(): Map<String, List<TutorialAllBean>>? {
        // Runs on first access of localData; by default lazy initialises under a lock, so the
        // asset is parsed at most once per instance.
        return catchOrNull {
            // The whole asset is read into one string, then Gson parses it into a map whose keys
            // are looked up by language.
            val app = AppUtils.getApplication()
            // 解析为 Map<String, List<TutorialAllBean>>
            app.assets.open("json/TutorialLocalData.json")
                .use { inputStream ->
                    InputStreamReader(inputStream).readText()
                        .let { GsonHolder.instance.fromJson(it, GsonHolder.instance.run { mapType(String::class.java, listType(TutorialAllBean::class.java)) }) }
                }
        }
    }

    /**
     * 执行 [block]，发生异常时记录日志并返回 null；协程取消异常会重新抛出。
     */
    private inline fun <T> catchOrNull(block: () -> T): T? {
        return try {
            block()
        } catch (e: Exception) {
            LogUtils2.log("test_", e.message, e)
            if (e is CancellationException) throw e
            // Null tells the caller that no result is available; localData turns it into an empty
            // map.
            null
        }
    }
}
