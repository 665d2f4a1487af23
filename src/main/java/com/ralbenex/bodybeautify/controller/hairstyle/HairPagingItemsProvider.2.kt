package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.paging.compose.LazyPagingItems
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.database.bean.HairBean

class HairPagingItemsProvider(
    private val state: HairstyleColorState,
) : () -> LazyPagingItems<HairBean> {
    /**
     * Delegates to hairController on each call; the result is not cached here.
     */
    override fun invoke(): LazyPagingItems<HairBean> {
        return state.hairController.getPagingItems()
    }
}
