package com.ralbenex.commont.utils

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates until item [index]'s centre sits [offsetCenter] px after the viewport's centre. An item
 * out of view is first scrolled in; an index outside the list does nothing.
 */
suspend fun LazyListState.animateScrollToItemCenterEx(index: Int, offsetCenter: Float = 0f) {
    val item = bringIntoView(index) ?: return
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f
    animateScrollBy(item.offset + item.size / 2f - viewportCenter - offsetCenter)
}

/**
 * Animates until item [index]'s end lines up with the viewport's end. An item out of view is
 * first scrolled in; an index outside the list does nothing.
 */
suspend fun LazyListState.animateScrollToItemEndEx(index: Int) {
    val item = bringIntoView(index) ?: return
    animateScrollBy((item.offset + item.size - layoutInfo.viewportEndOffset).toFloat())
}

private suspend fun LazyListState.bringIntoView(index: Int): LazyListItemInfo? {
    if (index < 0 || index >= layoutInfo.totalItemsCount) return null
    layoutInfo.visibleItemsInfo.find { it.index == index }?.let { return it }
    animateScrollToItem(index)
    return layoutInfo.visibleItemsInfo.find { it.index == index }
}
