/*
 * Fills the local sticker table for one sticker type and region from the remote material API,
 * acting as a Paging remote mediator. The cache counts as expired when the database holds no row
 * for this type and domestic flag. A load then fetches every category of the type, tags each bean,
 * reorders each category by pay status and inserts it straight through the DAO. The companion
 * builds the same key as cacheName, so invalidateCache removes the key-value entry stored under
 * the formatted form of that key.
 */
package com.ralbenex.database.paging

import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.StickersBean
import com.tencent.mmkv.MMKV
import unnamed.LogUtils2
import unnamed.MaterialApi

/*
Cache 不是按照分类，而是按照类型存储全部数据
每种类型的所有分类的数据需要全部存入数据库
 */

@OptIn(ExperimentalPagingApi::class)
@SuppressWarnings("RestrictedApi")
@Suppress("SpellCheckingInspection")
class StickerFieldsRemoteMediator(
    private val database: TelsaTecDatabase,
    private val api:  MaterialApi,
    private val region: String,
    private val type: String,
) : BaseRemoteMediator<Int, StickersBean>()
{
    /**
     * Only the exact region string "domestic" sets this flag. It is written onto each bean and
     * checked in isCacheExpired, so rows of the two regions are kept apart.
     */
    private val isDomestic: Boolean = region == "domestic"

    /**
     * Cache 判断：对于当前类型(type)，数据库中是否存在贴纸数据，不存在视为过期
     */
    override suspend fun isCacheExpired(): Boolean
    {
        val checkIfExists = !database.getStickersDao().existsByTypeAndDomestic(type, isDomestic)
        LogUtils2.log("StickerDRemoteMediator", " $type checkIfExists  $checkIfExists")
        return checkIfExists
    }

    // 发请求拿数据
    override suspend fun loadNetworkData(
        refresh: Boolean,
        loadType: LoadType,
        state: PagingState<Int, StickersBean>,
    ): NetworkData<StickersBean>
    {
        api.findStickers(
            "telsatec", region,
            type
        ).await().data.values.forEach {
            it.forEach { bean ->
                bean.type = type
                bean.isDomestic = isDomestic
            }
            // Interleaving runs once per category list, so order values restart at 0 in each
            // category.
            val items = it.interleaveByPay()
            LogUtils2.log("StickerDRemoteMediator", "更新贴纸数据 ${type}  ，size = ${items.size}, first = ${items.firstOrNull()}， last = ${items.lastOrNull()}")
            database.getStickersDao().insertAll(items)
        }
        return NetworkData(emptyList(), true) // 数据已直接写入数据库，不需要PagingData
    }

    override suspend fun writeDataToDb(list: List<StickersBean>, updateInfo: UpdateInfo?)
    {
        // ignore impl
    }

    // 按付费混排：每5个中前2个免费、后3个付费，付费数量不足时用免费补位；某一类取完后，另一类剩余的全部追加到末尾
    fun List<StickersBean>.interleaveByPay(): List<StickersBean>
    {
        var freeIndex = 0
        var paidIndex = 0

        // Only pay == 1 counts as paid; any other value, including 0, goes to the free list.
        val paidList = filter { it.pay == 1 }
        val freeList = filter { it.pay != 1 }

        val result = ArrayList<StickersBean>(this.size)
        var order = 0

        fun pullFreeItem(): Boolean
        {
            if (freeIndex < freeList.size)
            {
                freeList[freeIndex].also {
                    freeIndex++
                    it.order = order++
                    result.add(it)
                }
                return true
            }
            else
            {
                // 免费已取完，追加剩余的付费
                paidList.subList(paidIndex, paidList.size).forEach {
                    it.order = order++
                    result.add(it)
                }
                // Marking paid as used up means later calls add nothing more.
                paidIndex = paidList.size
                return false
            }
        }

        fun pullPaidItem(): Boolean
        {
            if (paidIndex < paidList.size)
            {
                paidList[paidIndex].also {
                    paidIndex++
                    it.order = order++
                    result.add(it)
                }
                return true
            }
            else
            {
                // 付费已取完，追加剩余的免费
                freeList.subList(freeIndex, freeList.size).forEach {
                    it.order = order++
                    result.add(it)
                }
                freeIndex = freeList.size
                return false
            }
        }

        // Each pass adds at least one item until both lists are empty, so size passes place every
        // item. A paid slot in a group of five takes a paid item only if enough paid items remain
        // to fill the rest of that group's paid slots. Example: 4 free and 2 paid give F F F P P
        // F. At i = 2 only 2 paid items remain against 3 open slots, so a free item is taken.
        for (i in 0 until size)
        {
            // 2个免费，3个付费
            when
            {
                i % 5 < 2 -> pullFreeItem()
                else -> if (paidList.size - paidIndex < 3 - (i % 5 - 2))
                {
                    pullFreeItem()
                }
                else
                {
                    pullPaidItem()
                }
            }
        }

        return result
    }

    override suspend fun getUpdateInfo(): UpdateInfo?
    {
        // ignore impl
        return null
    }

    override val cacheName: String
        get() = makeCacheKey(type, region)

    companion object
    {
        const val TAG2 = "StickerFieldsRM"

        /**
         * 使缓存无效
         */
        fun invalidateCache(type: String, region: String)
        {
            // This must build the same key as cacheName; otherwise a different entry would be
            // removed.
            val key = BaseRemoteMediator.formatKey(makeCacheKey(type, region))
            MMKV.defaultMMKV()!!.remove(key)
            Log.d(TAG2, "invalidateCache: $key")
        }

        private fun makeCacheKey(type: String, region: String) = "stickers_${type}_${region}"
    }
}
