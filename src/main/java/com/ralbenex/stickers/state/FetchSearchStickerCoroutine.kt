/*
 * Turns a SearchImage into a StickersBean: a stored row matching the fixed type tag, thumbnail and
 * content is reused, otherwise a new bean is built; either way the bean goes through
 * state.cacheBeanImage before it is returned.
 */
package com.ralbenex.stickers.state

import com.ralbenex.database.bean.StickersBean
import unnamed.AppFeatures
import unnamed.IdEncoder
import unnamed.SearchEngineKind
import unnamed.SearchImage

/**
 * 搜索贴纸获取协程体。
 *
 * 职责：
 * 1. 从数据库检查是否已有对应记录，
 * 2. 没有时将搜索图片映射为 StickersBean，
 * 3. 使用 Glide 预缓存图片。
 */
internal class FetchSearchStickerCoroutine(
    private val state: StickersState
) {
    suspend operator fun invoke(image: SearchImage): StickersBean {
        val dbItem = state.stickerDao.findByTypeSmallBig(
            "__bing_search_field__",
            image.thumbnail,
            image.content
        )
        val engineId = SearchEngineKind.DEFAULT_ENGINE.engineIdOf(image.searchEngineName)
        // The encoded id is computed even when a stored row exists, but only a newly built bean
        // uses it.
        val id = IdEncoder.encodeId(engineId, image.allowedHotlinking, false)
        val item1 = dbItem ?: StickersBean(
            image.id,
            image.thumbnail,
            image.content,
            0,
            1,
            id,
            AppFeatures.isQqCached(),
            "__bing_search_field__",
            0
        )
        state.cacheBeanImage(item1)
        return item1
    }
}
