/*
 * Keeps the local Room cache of fonts for one region and language in step with the remote font
 * API. getUpdateInfo compares the server's update time with the stored one and, when they differ,
 * returns a callback that saves the new update record. writeDataToDb replaces the cached fonts and
 * runs that callback in the same transaction, so the stored time only advances once the fonts are
 * written. toValueList stamps each fetched font with this region and language.
 */
package com.ralbenex.database.paging

import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.room.withTransaction
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.bean.UpdateInfo
import unnamed.MaterialApi
import unnamed.TextJoiner

@OptIn(ExperimentalPagingApi::class)
class FontRemoteMediator(
    private val database: TelsaTecDatabase,
    private val fontService: MaterialApi,
    private val region: String,
    private val language: String
) : BaseRemoteMediator<Int, FontBean>() {

    private val fontDao = database.getFontDao()


    override suspend fun getUpdateInfo(): BaseRemoteMediator.UpdateInfo {
        val localUpdateFontInfo = fontDao.getUpdateInfo("Font", TextJoiner.join(region, language))
        val remoteUpdateFontInfo = fontService.findFontUpdateTime(region, language, "knockout").await().data as com.ralbenex.database.bean.UpdateInfo

        Log.i(
            "FontRemoteMediator",
            "localUpdateInfo:$localUpdateFontInfo,remoteUpdateInfo:$remoteUpdateFontInfo"
        )

        // With no local record the right side is null, so any non-null remote time counts as an
        // update.
        var needUpdate = remoteUpdateFontInfo.updateTime != localUpdateFontInfo?.updateTime

        if (!needUpdate) {
            Log.i("FontRemoteMediator", "没有更新")
            return BaseRemoteMediator.UpdateInfo(false, remoteUpdateFontInfo)
        }

        // Uses the same name and signature as the local lookup and deleteUpdateInfoByKey, so the
        // saved record is the one found on the next check.
        remoteUpdateFontInfo.name = "Font"
        remoteUpdateFontInfo.signature = TextJoiner.join(region, language)

        // Saves the new update info once the data has been written
        return BaseRemoteMediator.UpdateInfo(true, remoteUpdateFontInfo) {
            fontDao.insertUpdateInfo(remoteUpdateFontInfo)
        }
    }

    override val cacheName: String
        get() = "font_${TextJoiner.join(region, language)}"

    override suspend fun loadNetworkData(
        firstLoad: Boolean,
        loadType: LoadType,
        state: PagingState<Int, FontBean>
    ): NetworkData<FontBean> {
        // Fetches the whole list in one request, whatever loadType or state is.
        val stickerRespBean = fontService.findFonts(region, language, "knockout").await()
        return NetworkData(stickerRespBean.data as List<FontBean>, true)
    }

    override fun toValueList(value: List<FontBean>): List<FontBean> {
        value.forEach {
            it.region = region
            it.fontLanguage = language
        }
        return value
    }

    override suspend fun writeDataToDb(value: List<FontBean>, updateInfo2: BaseRemoteMediator.UpdateInfo?) {
        // Delete, insert and the update-record callback share one transaction, so a failure leaves
        // the previous fonts and update time in place.
        database.withTransaction {
            fontDao.deleteFonts(region, language)
            fontDao.deleteUpdateInfoByKey("Font", TextJoiner.join(region, language))
            fontDao.insertFonts(value)
            updateInfo2?.runUpdateComplete()
        }
    }


}
