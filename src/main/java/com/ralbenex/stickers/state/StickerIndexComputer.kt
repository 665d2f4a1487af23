/*
 * Binds a StickersState, paged sticker-id items and a class name; invoking it returns whatever the
 * state's findPositionSuspend yields for them.
 */
package com.ralbenex.stickers.state

import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.bean.GetStickersIdBean
import kotlinx.coroutines.CoroutineScope

internal class StickerIndexComputer(
    private val state: StickersState,
    private val items: LazyPagingItems<GetStickersIdBean>,
    private val className: String
) {

    suspend operator fun invoke(): Int = state.findPositionSuspend(items, className)
}
