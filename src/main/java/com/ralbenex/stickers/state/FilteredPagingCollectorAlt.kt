/*
 * Forwards PagingData like FilteredPagingCollector, but each sticker goes through
 * StickerCacheAndPreloader, which also records it in the state's position map.
 */
package com.ralbenex.stickers.state

import androidx.paging.PagingData
import androidx.paging.filter
import com.ralbenex.database.bean.StickersBean

internal class FilteredPagingCollectorAlt(
    private val collector: kotlinx.coroutines.flow.FlowCollector<PagingData<StickersBean>>,
    private val state: StickersState
) : kotlinx.coroutines.flow.FlowCollector<PagingData<StickersBean>> {

    override suspend fun emit(value: PagingData<StickersBean>) {
        // Filter transformation - keeps all stickers but caches them
        val filtered = value.filter { sticker ->
            StickerCacheAndPreloader(state)(sticker)
        }
        collector.emit(filtered)
    }
}
