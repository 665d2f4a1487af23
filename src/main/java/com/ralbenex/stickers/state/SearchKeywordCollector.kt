/*
 * Each call waits for state.searchStickersSuspend, then overwrites the previous value of
 * state.resultsFlow.
 */
package com.ralbenex.stickers.state

/**
 * 关键词搜索协程体。
 *
 * 职责：对收到的关键词触发搜索，结果推送至 [StickersState.resultsFlow]。
 */
internal class SearchKeywordCollector(
    private val state: StickersState
) {
    suspend fun invoke(searchKeyword: String) {
        state.resultsFlow.value = state.searchStickersSuspend(searchKeyword)
    }
}
