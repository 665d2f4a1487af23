/*
 * Keeps the stored sticker class list for one region in step with the server. Network results pass
 * through toValueList, which tags and filters them, and then writeDataToDb hands them to
 * syncStickers. syncStickers diffs them against the stored rows that have the same domestic flag.
 * When anything differs, it replaces the stored classes in one transaction, deletes field rows of
 * removed classes and invalidates cached field pages of new or re-timestamped classes. The region
 * string sets both the domestic flag and the cache name.
 */
package com.ralbenex.database.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.room.withTransaction

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.diff.GetStickersIdBeanItemDiffCallback

import unnamed.ListDiffer
import unnamed.Logger
import unnamed.MaterialApi
import unnamed.StickerIdMigration

@OptIn(ExperimentalPagingApi::class)
internal class StickersClassificationRemoteMediator(
    private val database: TelsaTecDatabase,
    private val api: MaterialApi,
    private val region: String
) : BaseRemoteMediator<Int, GetStickersIdBean>() {

    private val stickerDao = database.getStickersIdDao()
    private val fieldsDao = database.getStickersDao()


    private val differ by lazy { ListDiffer<GetStickersIdBean>(GetStickersIdBeanItemDiffCallback()) }

    private suspend fun syncStickers(list: List<GetStickersIdBean>) {


        // The flag is true only when region is exactly "domestic"; any other region value maps to
        // false.
        val domestic = region == "domestic"

        val newStickers = list

        val oldStickers = stickerDao.getByDomestic(domestic)

        // With no stored rows for this flag, the list is inserted as-is, skipping the diff, the
        // logging and all field cleanup.
        if (oldStickers.isEmpty()) {
            Logger.logError("首次获取")
            stickerDao.insertList(newStickers)
            return
        }


        // The differ sorts entries into removed, updated and added; each updated entry carries
        // both its old and new item.
        val diffResult = differ.diff(oldStickers, newStickers)


        val toBeDeleted = diffResult.removed

        val toBeUpdated = diffResult.updated

        val toBeInserted = diffResult.added


        // Applies the logger's stack settings for the diff output and restores the previous
        // ones afterwards, unless they were changed in the meantime.
        val settings = Logger.settings
        val methodCount = settings.methodCount
        val methodOffset = settings.methodOffset
        if (settings.isEnabled) {
            val (savedCount, savedOffset) = synchronized(settings) {
                settings.methodCount to settings.methodOffset
            }
            settings.methodCount = methodCount
            settings.methodOffset = methodOffset
            try {
                Logger.logError(
                    oldStickers.size,
                    newStickers.size,
                    toBeDeleted.size,
                    toBeUpdated.size,
                    toBeInserted.size
                )

                Logger.logError(
                    "toBeDeleted", toBeDeleted,
                    "toBeUpdated", toBeUpdated,
                    "toBeInserted", toBeInserted,
                    "orderChange", diffResult.isOrderChanged()
                )
            } finally {
                synchronized(settings) {
                    if (settings.methodCount == methodCount && settings.methodOffset == methodOffset) {
                        settings.methodCount = savedCount
                        settings.methodOffset = savedOffset
                    }
                }
            }
        }

        // An unchanged list writes nothing and invalidates no caches.
        if (!diffResult.hasChanges()) {
            return
        }

        database.withTransaction {

            // The whole set for this flag is replaced rather than patched row by row; doing it
            // inside the transaction keeps the table from being seen empty between delete and
            // insert.
            stickerDao.deleteByDomestic(domestic)

            stickerDao.insertList(newStickers)

            if (diffResult.isDeleteOnly()) {
                return@withTransaction
            }

            // Field rows are keyed by class name, so each removed class loses its stored fields.
            for (item in toBeDeleted) {
                fieldsDao.deleteByDomesticAndType(domestic, item.className)
            }

            for (item in toBeUpdated) {

                // Only a changed timestamp triggers invalidation: old 100 and new 100 is skipped,
                // while old 100 and new 120 invalidates that class's cache for this region.
                if (item.oldItem.updateTime == item.newItem.updateTime) {

                    continue

                }

                StickerFieldsRemoteMediator.invalidateCache(item.newItem.className, region)

            }

            for (item in toBeInserted) {

                // Added classes get their field cache invalidated by class name and region, just
                // like changed ones.
                StickerFieldsRemoteMediator.invalidateCache(item.className, region)
            }
        }
    }

    override suspend fun getUpdateInfo(): BaseRemoteMediator.UpdateInfo? {
        return null
    }

    override val cacheName: String
        get() = "stickers_classification_$region"

    override suspend fun loadDefaultData() {
        try {
            // Migration failures are logged and swallowed, so loading default data never throws to
            // the caller.
            StickerIdMigration().onPostMigrate(database)
        } catch (e: Exception) {
            Logger.logError("load default data error", e)
        }
    }

    override suspend fun loadNetworkData(
        domestic: Boolean,
        loadType: LoadType,
        state: PagingState<Int, GetStickersIdBean>
    ): BaseRemoteMediator.NetworkData<GetStickersIdBean> {
        // The full class list for the region comes from one request; loadType, state and the
        // domestic argument are not used.
        val result = api.findStickerClasses("telsatec", region).await()
        return BaseRemoteMediator.NetworkData(result.data, true)
    }

    override fun toValueList(list: List<GetStickersIdBean>): List<GetStickersIdBean> {

        val domestic = region == "domestic"
        val valueList = mutableListOf<GetStickersIdBean>()
        list.forEach {
            it.isDomestic = domestic
            // isDomestic is set on every item, including dropped ones; for example, input "hair",
            // "face" returns only "face".
            if (it.className != "hair" && it.className != "maleHair" && it.className != "tip") {
                valueList.add(it)
            }
        }
        return valueList
    }

    override suspend fun writeDataToDb(list: List<GetStickersIdBean>, updateInfo: BaseRemoteMediator.UpdateInfo?) {
        // updateInfo is not used here, and getUpdateInfo always supplies null.
        syncStickers(list)

    }
}
