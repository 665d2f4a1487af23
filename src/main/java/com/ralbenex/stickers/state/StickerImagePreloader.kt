/*
 * Starts cache handling for one sticker and returns true, so it works as a keep-everything paging
 * filter predicate; unlike StickerCacheAndPreloader it leaves the position map alone.
 */
package com.ralbenex.stickers.state

import android.content.Context
import com.ralbenex.database.bean.StickersBean
import unnamed.CacheKeyRequest
import unnamed.Logger3
import unnamed.getSearchCacheHandler
import unnamed.getStyleOf
import unnamed.isLoadableBean
import unnamed.checkCacheState

internal class StickerImagePreloader(private val state: StickersState) {

    suspend operator fun invoke(bean: StickersBean): Boolean {
        val context: Context = state.appContext
        val cacheKey: CacheKeyRequest = bean

        // Loadable beans take the Glide cache check; others take the search cache fetch plus a
        // debug log.
        if (isLoadableBean(bean)) {
            val glideManager = state.glide
            checkCacheState(cacheKey, glideManager)
        } else {
            getSearchCacheHandler(context).fetch(cacheKey)

            Logger3.d("SearchImageImageLoader") {
                "初始化非热链接缓存状态, data=${cacheKey}, state=${cacheKey.cacheState.value} , style=${getStyleOf(cacheKey)}"
            }
        }

        return true
    }
}
