/*
 * Keeps a Room cache of texture categories and their textures in step with a remote material API
 * for one category string, acting as a Paging RemoteMediator that does all its work on REFRESH. A
 * refresh fetches the category list, keeps only texture classes, adds a built-in entry when the
 * server lacks it, then hands the list to updateTypes. updateTypes diffs it against the stored
 * rows, replaces those rows in one transaction and fetches textures only for new or newer classes.
 * Companion flags are shared by all instances, so whether a refresh runs depends on earlier
 * refreshes of any category.
 */
package com.ralbenex.database.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.PuzzleTextureBean
import com.ralbenex.database.bean.PuzzleTypeBean
import com.ralbenex.database.diff.PuzzleTypeItemDiffCallback
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import unnamed.ListDiffer
import unnamed.Logger3
import unnamed.PuzzleTextureDao
import unnamed.MaterialApi

@OptIn(ExperimentalPagingApi::class)
class PuzzleTextureRemoteMediator(
    private val database: TelsaTecDatabase,
    private val api: MaterialApi,
    private val category: String
) : RemoteMediator<Int, PuzzleTypeBean>() {

    private val dao: PuzzleTextureDao = database.getPuzzleTextureDao()

    /**
     * True only for the exact string "domestic"; every other category value counts as non-domestic
     * when rows are stored and queried.
     */
    private val isDomestic = category == "domestic"

    /**
     * Created on first diff and reused; its callback also matches new items to old ones inside
     * updateTypes.
     */
    private val differ: ListDiffer<PuzzleTypeBean> by lazy {
        ListDiffer(PuzzleTypeItemDiffCallback())
    }

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance and category. After one
         * successful refresh of a category, later REFRESH loads for that category return
         * without a network call.
         */
        var refreshed = false

        /**
         * Categories refreshed since refreshed was last set to true.
         */
        private val refreshedCategories: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /**
         * Set on each refresh: true when the server list already holds BGtexture2, false when the
         * built-in entry was added; updateTypes reads it to decide whether BGtexture2 textures are
         * requested.
         */
        private var hasBuiltinTexture = false

    }


    /**
     * 加载纹理分类
     */
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, PuzzleTypeBean>
    ): MediatorResult {
        // Any failure becomes MediatorResult.Error, except cancellation, which is rethrown.
        return try {


            when (loadType) {
                LoadType.REFRESH -> {
                    // 是否需要刷新
                    if (!refreshed) refreshedCategories.clear()
                    // Returning Success(true) here leaves the database as it is and reports no
                    // more data to load.
                    if (category in refreshedCategories) return MediatorResult.Success(true)

                    val response = api.findPuzzleTypes(
                        "telsatec", category
                    ).await()

                    val list: List<PuzzleTypeBean> = response.data
                    if (list.isEmpty()) {
                        // An empty server list is treated as a failure and reports the response
                        // code and message, so stored rows stay as they were.
                        return MediatorResult.Error(RuntimeException("code = ${response.code} msg = ${response.msg}"))
                    }

                    // 只保留纹理类型
                    val filterList = ArrayList<PuzzleTypeBean>()
                    list.forEach {
                        it.isDomestic = category == "domestic"
                        // Only classes whose name starts with the BGtexture prefix are kept; for
                        // example BGtexture5 stays and a name without that prefix is dropped.
                        if (it.className.startsWith("BGtexture")) {
                            filterList.add(it)
                        }
                    }
                    val puzzleTypeList = filterList.toMutableList()
                    // The built-in BGtexture2 entry is added only when the server list has no
                    // class with that exact name.
                    if (puzzleTypeList.none {
                            it.className == "BGtexture2"
                        }) {
                        hasBuiltinTexture = false
                        puzzleTypeList.add(
                            PuzzleTypeBean(
                                className = "BGtexture2",
                                names = """{"de":"Graffiti","ar":"الكتابة على الجدران","pt-PT":"Grafite","zh-Hant":"塗鴉","ru":"Граффити","pt-BR":"Grafite","ja":"グラフィティ","en":"Graffiti","it":"Graffiti","fr":"Graffiti","zh":"涂鸦","es":"Grafiti"}""",
                                classNameUrl = """https://assets.example/BackGroundLib/ClassImage/BAE02717-1E98-42DA-81B4-B8B82B052A5A""",
                                updateTime = "2024-12-18 11:11:11",
                                isDomestic = category == "domestic"
                            )
                        )
                    } else {
                        hasBuiltinTexture = true
                    }

                    updateTypes(puzzleTypeList)
                    // Reached even when updateTypes found no changes, so the category still counts
                    // as refreshed.
                    refreshedCategories.add(category)
                    refreshed = true
                    MediatorResult.Success(true)
                }

                // PREPEND and APPEND do nothing and report the end, so all data arrives through
                // REFRESH.
                LoadType.PREPEND -> MediatorResult.Success(true)

                LoadType.APPEND -> MediatorResult.Success(true)
            }


        } catch (e: Exception) {

            Logger3.e("error ", e)
            // Rethrowing lets coroutine cancellation propagate instead of turning it into a paging
            // error; the error is logged first either way.
            if (e is CancellationException) {
                throw e
            }
            return MediatorResult.Error(e)
        }
    }

    private suspend fun updateTypes(list: List<PuzzleTypeBean>) {

        val collectionDao = database.getPuzzleTypeDao()

        val domestic = category == "domestic"
        // Guards against items whose flag does not match this category before they are diffed and
        // stored.
        val newList = list.filter { it.isDomestic == domestic }

        // 获取原列表
        val oldList = collectionDao.getByDomestic(domestic)

        // 差分
        val result = differ.diff(oldList, newList)
        // With no added or updated items, neither category rows nor textures are touched.
        if (!result.hasChanges()) {
            Logger3.e("没有变化")
            return
        }

        // Deleting and reinserting inside one transaction means readers never see this category's
        // list half replaced.
        database.withTransaction {
            collectionDao.deleteByDomestic(domestic)
            collectionDao.insertAll(newList)

            // 清空新增的数据
            val newItems = result.added
            // Any stale textures left under a newly added class name are cleared before textures
            // are fetched.
            newItems.forEach { item ->
                dao.deleteByClassNameAndDomestic(item.className, domestic)
            }

            // 修改过后处理
            val changed: List<PuzzleTypeBean> = result.added + result.updated.map { it.newItem }


            // Visits added items and the new versions of updated items.
            changed.forEach typeLoop@{ changeItem ->

                val origin = oldList.firstOrNull {
                    differ.callback().areItemsTheSame(changeItem, it)
                }
                collectionDao.insert(changeItem)

                // 服务端没有该类型时使用内置数据，不请求纹理
                val needRequest = hasBuiltinTexture || changeItem.className != "BGtexture2"

                // Parsed as (origin found and its updateTime not older) or no request needed.
                // updateTime strings are compared lexically, which follows time order for the
                // yyyy-MM-dd HH:mm:ss form; an added item has no origin, so it is fetched unless
                // it is the built-in BGtexture2.
                if (origin != null && origin.updateTime >= changeItem.updateTime || !needRequest) {
                    return@typeLoop
                }

                val response = api.findPuzzleTextures(
                    "telsatec", category,
                    changeItem.className
                ).await()

                val map: Map<String, List<PuzzleTextureBean>> = response.data
                // An empty texture map leaves the stored textures for this class in place.
                if (map.isEmpty()) {
                    return@typeLoop
                }

                // Old textures are removed only once the server has returned data; if the map
                // lacks this class name, the class ends up with no textures.
                dao.deleteByClassNameAndDomestic(changeItem.className, domestic)

                val textures = map[changeItem.className]
                textures?.forEach {
                    // Each texture is stamped with the class and domestic flag, which later
                    // deletes and queries select on.
                    it.className = changeItem.className
                    it.isDomestic = domestic
                }

                textures?.run {
                    dao.insert(textures)
                }

            }
        }
    }

}
