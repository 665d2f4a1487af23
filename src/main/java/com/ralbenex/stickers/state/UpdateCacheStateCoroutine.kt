/*
 * Copies a bean's current cacheState value onto the stored bean with the same collectionId, found
 * in state.positionMap or in the classification collection's stickersById depending on
 * fromPositionMap.
 */
package com.ralbenex.stickers.state

import com.ralbenex.database.bean.StickersBean

/**
 * 缓存状态回写协程体。
 *
 * 一次性轻量任务：将 bean 的 cacheState 同步到对应集合中
 * 相同 collectionId 的实例上，异常由 runCatching 吞掉。
 */
internal class UpdateCacheStateCoroutine(
    private val bean: StickersBean,
    private val fromPositionMap: Boolean,
    private val state: StickersState
) {
    operator fun invoke() {
        runCatching {
            val cacheState = bean.cacheState.value
            val mbean =
                if (fromPositionMap) {
                    state.positionMap[bean.collectionId]
                } else
                    state.classificationStickerCollection.stickersById[bean.collectionId]
            // If no entry matches the collectionId, nothing is written.
            mbean?.cacheState?.let {
                it.value = cacheState
            }
        }
    }
}
