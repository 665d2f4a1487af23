/*
 * Like FilteredPagingFlow, but wraps the caller's collector in FilteredPagingCollectorAlt, so each
 * sticker is also recorded in the state's position map as pages pass.
 */
package com.ralbenex.stickers.state

import androidx.paging.PagingData
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredPagingFlowAlt(
    private val flow: Flow<PagingData<StickersBean>>,
    private val state: StickersState
) : Flow<PagingData<StickersBean>> {

    override suspend fun collect(collector: FlowCollector<PagingData<StickersBean>>) {
        flow.collect(FilteredPagingCollectorAlt(collector, state))
    }
}
