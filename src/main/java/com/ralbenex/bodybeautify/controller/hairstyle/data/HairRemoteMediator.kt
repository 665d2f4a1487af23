/*
 * Fetches hair items from the remote API for one gender and region choice and replaces that slice
 * of the local Room table, as a paging remote mediator. The man and domestic properties pick the
 * query arguments, the cache name, the flags stamped on each item and the rows deleted. Two
 * companion flags, shared by all instances, track per gender whether a refresh is still pending.
 * initialize clears the current gender's flag when the base class skips the initial refresh, and
 * isEffectiveLoadType falls back to that flag. writeDataToDb deletes this slice and inserts the
 * new list inside one transaction.
 */
package com.ralbenex.bodybeautify.controller.hairstyle.data

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator.InitializeAction
import androidx.room.withTransaction

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.HairBean
import com.ralbenex.database.paging.BaseRemoteMediator

import unnamed.Logger3
import unnamed.MaterialApi
import unnamed.RetrofitFactory

class HairRemoteMediator(
    var man: Boolean = true,
    var domestic: Boolean = true,
    var database: TelsaTecDatabase,
    private val api: MaterialApi = RetrofitFactory
        .getRetrofit("https://privacy.example/")
        .create(MaterialApi::class.java),
) : BaseRemoteMediator<Int, HairBean>() {
    /**
     * These flags live in the companion, so every instance reads and clears the same two values,
     * whichever region it loads.
     */
    companion object {
        private var manNeedsRefresh = true

        private var womanNeedsRefresh = true

        fun isAnyNeedsRefresh(): Boolean {
            return manNeedsRefresh || womanNeedsRefresh
        }

        fun needsRefresh(man: Boolean): Boolean {
            return if (man) {
                manNeedsRefresh
            } else {
                womanNeedsRefresh
            }
        }
    }

    override suspend fun getUpdateInfo(): UpdateInfo? {
        return null
    }

    /**
     * Accepts a load that the base class rejects as long as the current gender's flag is still
     * set. Once initialize has cleared the flag, only the base decision counts.
     */
    override suspend fun isEffectiveLoadType(loadType: LoadType, state: PagingState<Int, HairBean>): Boolean {
        Logger3.e("effectiveLoadType loadType: $loadType", state)
        val validLoad = super.isEffectiveLoadType(loadType, state)
        if (validLoad) {
            return true
        }
        val refresh = if (man) {
            manNeedsRefresh
        } else {
            womanNeedsRefresh
        }
        return refresh
    }

    /**
     * The key differs for each man/domestic pair, so a domestic women's list uses
     * "hair_false_true".
     */
    override val cacheName: String
        get() = "hair_${man}_${domestic}"

    override suspend fun initialize(): InitializeAction {
        val initialize = super.initialize()
        // Only a skipped initial refresh clears the flag. A launched refresh leaves it set.
        if (initialize == InitializeAction.SKIP_INITIAL_REFRESH) {
            if (man) {
                manNeedsRefresh = false
            } else {
                womanNeedsRefresh = false
            }
        }
        Logger3.e("initialize action: $initialize")
        return initialize
    }

    override suspend fun loadNetworkData(
        initialRefresh: Boolean,
        loadType: LoadType,
        state: PagingState<Int, HairBean>,
    ): NetworkData<HairBean> {
        // The hairs are the sticker classes "maleHair" and "hair" of the region.
        val list = api.findHairs(
            "telsatec",
            if (domestic) "domestic" else "foreign",
            if (man) "maleHair" else "hair"
        ).await()
        // 只有一个分组时直接取其列表，否则合并所有分组
        val dataList = list.data
        if (dataList.size == 1) {
            val v = dataList.values.first()
            return NetworkData(v, true)
        }
        return NetworkData(dataList.values.flatten(), true)
    }

    /**
     * Stamps both flags onto each item so the rows match the man/domestic filter deleteByFlags uses.
     */
    override fun toValueList(netDataList: List<HairBean>): List<HairBean> {
        netDataList.forEach { item ->
            item.isDomestic = domestic
            item.isMan = man
        }
        return netDataList
    }

    override suspend fun writeDataToDb(
        netDataMap: List<HairBean>,
        updateInfo: UpdateInfo?,
    ) {
        val dao = database.getHairDao();
        // The delete and the insert share one transaction, so readers never see this slice empty
        // between the two steps. Only rows matching this man/domestic pair are removed, and the
        // other three slices stay intact.
        database.withTransaction {
            dao.deleteByFlags(
                man,
                domestic
            )
            dao.insert(netDataMap)
        }
    }
}
