/*
 * Syncs mask categories for one region from the remote API into the Room database as a paging
 * remote mediator. toValueList tags each fetched category with the region's domestic flag, and
 * writeDataToDb diffs the fetched categories against the stored ones with the same flag. When
 * anything differs, one transaction replaces those categories, deletes masks of removed categories
 * and refetches masks for added or updated ones.
 */
package com.ralbenex.database.paging

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.room.withTransaction

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaskTypeBean
import com.ralbenex.database.diff.MaskTypeItemDiffCallback

import unnamed.ListDiffer
import unnamed.Logger3
import unnamed.MaskDataLoader
import unnamed.MaskDao
import unnamed.MaskTypeDao
import unnamed.MaterialApi

class MaskTypeRemoteMediator(val database: TelsaTecDatabase, val api: MaterialApi, val region: String) : BaseRemoteMediator<Int, MaskTypeBean>() {
    override suspend fun getUpdateInfo(): UpdateInfo? = null

    /**
     * Including the region gives each region its own cache name.
     */
    override val cacheName: String
        get() = "MaskTypeRemoteMediator_${region}"

    private val differ by lazy { createDiffer() }

    override suspend fun loadDefaultData() {
        MaskDataLoader().applyInTransaction(database)
    }

    override suspend fun loadNetworkData(
        fromStart: Boolean,
        type: LoadType,
        state: PagingState<Int, MaskTypeBean>
    ): NetworkData<MaskTypeBean> {
        val result = api.findMaskClasses(null, region).await()
        return NetworkData(result.data, true)
    }

    override fun toValueList(list: List<MaskTypeBean>): List<MaskTypeBean> {
        // Only the exact string "domestic" counts; any other region, such as "overseas", gives
        // false.
        val domestic = region == "domestic"
        list.forEach {
            it.isDomestic = domestic
        }
        return list
    }

    override suspend fun writeDataToDb(
        dataList: List<MaskTypeBean>,
        updateInfo: UpdateInfo?
    ) {
        val puzzleTextureDao: MaskTypeDao = database.getMaskTypeDao()
        val tutorialDao: MaskDao = database.getMaskDao()

        val domestic = region == "domestic"
        // Only rows with the same flag are compared, so the other region's categories never show
        // up as removed.
        val oldData = puzzleTextureDao.getByDomestic(domestic)
        val result = differ.diff(oldData, dataList)
        // 如果没有变化就不执行
        if (!result.hasChanges()) {
            Logger3.log("没有变化")
            return
        }
        database.withTransaction {
            // Inside the transaction, deleting then inserting swaps the region's category set
            // atomically.
            puzzleTextureDao.deleteByDomestic(domestic)
            puzzleTextureDao.insert(dataList)

            // 删除新数据比老数据多的部分
            result.removed.forEach {
                tutorialDao.deleteByClassAndDomestic(it.className, domestic)
            }
            // 获取新分类和有更新分类的数据，并写入数据库
            (result.added + result.updated.map { it.newItem }).forEach { item ->
                val list = api.findMasks(null, region, item.className).await()
                // If the map is non-empty but has no entry for this class name, the old masks are
                // deleted and nothing replaces them.
                if (list.data.isNotEmpty()) {
                    tutorialDao.deleteByClassAndDomestic(item.className, domestic)
                    list.data[item.className]?.apply {
                        // Stamping class name and flag lets later per-class deletes find these
                        // masks.
                        onEachIndexed { _, it ->
                            it.className = item.className
                            it.isDomestic = domestic
                        }
                        tutorialDao.insertAll(this)
                    }

                }
            }
        }
    }

    private fun createDiffer(): ListDiffer<MaskTypeBean> {
        return ListDiffer(MaskTypeItemDiffCallback())
    }
}
