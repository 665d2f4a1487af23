/*
 * Supplier that reads the hair controller's paging items from the shared state at call time, so
 * each call returns whatever the controller holds then.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.paging.compose.LazyPagingItems

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.database.bean.HairBean

internal class HairPagingItemsProvider(
    private val state: HairstyleColorState,
) : () -> LazyPagingItems<HairBean> {
    override fun invoke(): LazyPagingItems<HairBean> {
        return state.hairController.lazyPagingItems
    }
}
