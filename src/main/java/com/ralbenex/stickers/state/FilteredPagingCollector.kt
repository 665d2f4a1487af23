/*
 * Forwards each PagingData to the wrapped collector after attaching a per-sticker pass through
 * StickerImagePreloader.
 */
package com.ralbenex.stickers.state

import androidx.paging.PagingData
import androidx.paging.filter
import com.ralbenex.database.bean.StickersBean

internal class FilteredPagingCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<PagingData<StickersBean>>,
    private val state: StickersState
) : kotlinx.coroutines.flow.FlowCollector<PagingData<StickersBean>> {
    override suspend fun emit(value: PagingData<StickersBean>) {
        // A new preloader runs for each sticker and returns true once done, so the filter keeps
        // every item.
        val filteredSticker = value.filter { sticker ->
            StickerImagePreloader(state)(sticker)
        }
        collector.emit(filteredSticker)
    }
}
