package com.ralbenex.stickers.state

import unnamed.StickerCollectionRepository

/**
 * 刷新协程体。
 *
 * 职责：调用 Repository 的 initialize() 触发刷新。
 */
internal class TriggerRefreshCoroutine(
    private val repository: StickerCollectionRepository
) {
    suspend operator fun invoke() {
        // Only forwards to the repository; its exceptions reach the caller.
        repository.initialize()
    }
}
