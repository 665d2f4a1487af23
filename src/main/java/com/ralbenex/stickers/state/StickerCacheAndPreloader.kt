/*
 * Records a sticker in the state's position map keyed by collection id, then starts its cache
 * handling and returns true, so as a paging filter predicate it keeps every item.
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

internal class StickerCacheAndPreloader(private val state: StickersState) {

    suspend operator fun invoke(bean: StickersBean): Boolean {
        val cacheKey: CacheKeyRequest = bean
        // Failures writing the map are swallowed so the cache step still runs.
        kotlin.runCatching {
            val mutableIntSet = state.positionMap
            mutableIntSet.put(bean.collectionId, cacheKey)
        }

        val context: Context = state.appContext

        // Loadable beans go to the Glide cache check; others go to the search cache handler and
        // get a debug log.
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
