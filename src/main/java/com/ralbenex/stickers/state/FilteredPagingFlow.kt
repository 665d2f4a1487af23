/*
 * A Flow that collects its upstream through a FilteredPagingCollector on each collect, so every
 * emitted PagingData gets image preloading before reaching the caller.
 */
package com.ralbenex.stickers.state

import androidx.paging.PagingData
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.flow.Flow

internal class FilteredPagingFlow(
    private val flow: kotlinx.coroutines.flow.Flow<PagingData<StickersBean>>,
    private val state: StickersState
) : Flow<PagingData<StickersBean>> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<PagingData<StickersBean>>) {
        flow.collect(FilteredPagingCollector(collector, state))
    }
}
