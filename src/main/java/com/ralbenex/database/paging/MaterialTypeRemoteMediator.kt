/*
 * Syncs the muscle material categories for one region from the network API into the Room database,
 * and keeps each category's muscle entries in step with it. The region flag is true only when
 * category is exactly "domestic", and every query and delete is scoped by it. toValueList keeps
 * only classes whose className begins with "muscle". writeDataToDb then diffs them against the
 * stored rows and, only when something changed, rewrites the categories and refetches muscles for
 * added or updated classes in one transaction.
 */
package com.ralbenex.database.paging

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.room.withTransaction
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.diff.MaterialTypeItemDiffCallback
import unnamed.ListDiffer
import unnamed.Logger3
import unnamed.MaterialApi
import unnamed.MuscleDataLoader

@Suppress("DEPRECATION")
class MaterialTypeRemoteMediator(
    private val database: TelsaTecDatabase,
    private val netSource: MaterialApi,
    private val category: String
) :
    BaseRemoteMediator<Int, MaterialTypeBean>() {

    /**
     * No update info is produced, and writeDataToDb never reads its info argument.
     */
    override suspend fun getUpdateInfo(): UpdateInfo? = null

    /**
     * Built lazily, so the diff callback is created on the first write only.
     */
    private val differ by lazy {
        ListDiffer(MaterialTypeItemDiffCallback())
    }

    override suspend fun loadDefaultData() {
        Logger3.e3("肌肉素材开始初始化")
        // Seeds the muscle material through MuscleDataLoader against this same database.
        MuscleDataLoader().onPostMigrate(database)
        Logger3.e3("肌肉素材完成初始化")
    }

    override suspend fun loadNetworkData(
        update: Boolean,
        loadType: LoadType,
        state: PagingState<Int, MaterialTypeBean>
    ): NetworkData<MaterialTypeBean> {
        val data = netSource.findMaterialClasses(
            "telsatec", category
        ).await().data
        return NetworkData(data, true)
    }

    override fun toValueList(networkData: List<MaterialTypeBean>): List<MaterialTypeBean> {
        val list = mutableListOf<MaterialTypeBean>()
        networkData.forEach {
            // Tags each item with the region, so "domestic" gives true and any other category
            // gives false.
            it.isDomestic = category == "domestic"
            // Filters by prefix, so "muscleM1" is kept while a class named "bone2" is dropped.
            if (it.className.startsWith("muscle")) {
                list.add(it)
            }
        }
        return list
    }

    override suspend fun writeDataToDb(dataList: List<MaterialTypeBean>, info: UpdateInfo?) {
        val materialTypeDao = database.getMaterialTypeDao()
        val muscleMaterialDao = database.getMuscleDao()
        val materialTypeList = materialTypeDao.getByDomestic(category == "domestic")
        // Compares the stored rows for this region with the incoming list, and nothing is written
        // when they match.
        val updateList = differ.diff(materialTypeList, dataList)
        if (updateList.hasChanges()) {
            // Deleting and reinserting the types and rewriting the muscles commit together, and
            // each findMuscles request is awaited while the transaction is open.
            database.withTransaction {
                // 先清除该区域已保存的素材类型
                materialTypeDao.deleteByDomestic(category == "domestic")
                // 再写入新的素材类型
                materialTypeDao.insert(dataList)

                // Classes gone from the new list lose their muscle rows in this region.
                updateList.removed.forEach { muscleBean ->
                    val className = muscleBean.className
                    muscleMaterialDao.deleteByClassName(className, category == "domestic")
                }

                (updateList.added + updateList.updated.map { it.newItem }).forEach { muscleBean1 ->
                    val className = muscleBean1.className
                    run {
                        // Clears old rows first, so an updated class never mixes stale and fresh
                        // muscles.
                        muscleMaterialDao.deleteByClassName(className, category == "domestic")
                        val value = netSource.findMuscles(
                            "telsatec", category,
                            className
                        ).await().data[className]
                        Logger3.e3(value?.size)
                        val name = muscleBean1.languageBean.get("en")
                        val man = muscleBean1.className.startsWith("muscleM")
                        value?.forEachIndexed { index, muscleBean ->
                            muscleBean.className = className
                            muscleBean.name = name
                                ?: (muscleBean.className + (index + 1).toString())
                            muscleBean.isMan = man
                            muscleBean.isDomestic = category == "domestic"
                        }
                        if (value != null) {
                            muscleMaterialDao.insertAll(value)
                        }
                    }
                }
            }
        } else {
            Logger3.e3("没有变化")
        }
    }

    /**
     * The cache key is per region, for example "materialType_domestic".
     */
    override val cacheName: String
        get() = "materialType_$category"

}
