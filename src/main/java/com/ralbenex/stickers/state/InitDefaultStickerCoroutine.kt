/*
 * Finds the default sticker's index with StickerIndexComputer under a 2000 ms timeout, then
 * scrolls the pager to that index plus one and hands the bean to the edit host with a
 * StickersStateRefresher callback; any failure, timeout included, is only logged.
 */
package com.ralbenex.stickers.state

import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import unnamed.LogUtils2

/**
 * 默认贴纸初始化协程体。
 *
 * 职责：
 * 1. 在超时阈值内从 Pager 数据源中定位默认贴纸，
 * 2. 将 Pager 页码跳转到对应位置，
 * 3. 触发贴纸宿主加载该贴纸。
 */
internal class InitDefaultStickerCoroutine(
    private val items: LazyPagingItems<GetStickersIdBean>,
    private val state: StickersState,
    private val bean: StickersBean,
    private val label: String
) {
    suspend operator fun invoke() {
        try {
            val idx = withTimeout(2000L) {
                StickerIndexComputer(state, items, label)()
            }
            LogUtils2.log("initDefaultSticker index:$idx")
            // A null entry at idx skips both the scroll and the host load, yet success is still
            // logged.
            val item = items[idx]
            item?.let {
                delay(100L)
                state.pageState?.scrollToPage(idx + 1)
                state.stickerEditUI?.run {
                    // 宿主只使用一次，加载前先置空
                    state.stickerEditUI = null
                    loadStickerImage(bean, StickersStateRefresher(state)::invoke)
                }
            }
            LogUtils2.log("initDefaultSticker success")
        } catch (e: Throwable) {
            LogUtils2.log("initDefaultSticker error", e)
        }
    }
}
