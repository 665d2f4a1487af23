package com.ralbenex.stickers.state

import com.ralbenex.database.bean.StickersBean
import unnamed.AppFeatures
import unnamed.IdEncoder
import unnamed.SearchEngineKind
import unnamed.SearchImage
import unnamed.cacheStickerImage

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
        // A stored row with the same field and both URLs is reused instead of building a new bean.
        val dbItem = state.stickerDao.findSticker(
            "__bing_search_field__",
            image.thumbnailUrl,
            image.contentUrl
        )
        val engineId = SearchEngineKind.DEFAULT_ENGINE.idOf(image.engineName)
        // The engine id and the hotlinking flag are packed into this one id.
        val id = IdEncoder.encodeId(engineId, image.isHotlinkingEnabled)
        val item1 = dbItem ?: StickersBean(
            image.idValue,
            image.thumbnailUrl,
            image.contentUrl,
            0,
            1,
            id,
            AppFeatures.defaultStickerValue(),
            "__bing_search_field__",
            0
        )
        // Both reused and new beans are cached before being returned.
        cacheStickerImage(item1, state.glideManager)
        return item1
    }
}
