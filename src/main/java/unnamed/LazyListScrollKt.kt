/*
 * Centers one item of a LazyListState in the visible area, either animated or with an instant
 * jump. Each function first scrolls the item to the list start if it is not among the visible
 * items. It then waits one frame so that layoutInfo describes the new layout. Next it measures the
 * distance between the item's center and the viewport center, taking content padding and the extra
 * offset into account, and scrolls by that distance.
 */
package unnamed

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

/**
 * Empty callback used only as the withFrameNanos argument, so the caller suspends until the next
 * frame.
 */
fun onFrameForScrollTo(frameTimeNanos: Long) {

}
fun onFrameForAnimateScrollTo(frameTimeNanos: Long) {

}

/**
 * 尽量将 [index] 对齐到可视区的中心（受布局与 contentPadding 影响）。
 * [offset] 为额外偏移（像素），正数表示目标停在中心沿主轴正方向偏移的位置。
 */
suspend fun LazyListState.animateScrollToItemCentered(index: Int, offset: Int = 0) {
    // 先保证 index 可见
    if(index<0)return
    // Without this step, visibleItemsInfo would hold no entry for the target and the function
    // would return without scrolling.
    if (layoutInfo.visibleItemsInfo.find { it.index==index } == null){
        animateScrollToItem(index, 0)

        // 等一帧布局完成
        withFrameNanos (::onFrameForAnimateScrollTo)
    }

    // 找到目标 item
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return

    // 计算可视区（含 contentPadding）
    val viewportStart = layoutInfo.viewportStartOffset+ layoutInfo.beforeContentPadding
    val viewportEnd   = layoutInfo.viewportEndOffset  - layoutInfo.afterContentPadding
    // Example: viewportStart 0 plus 16 padding gives 16, and an end of 800 minus 16 gives 784, so
    // the center is 400. An item at offset 500 with size 100 has its center at 550, so delta is
    // 150 pixels forward.
    val viewportCenter = (viewportStart + viewportEnd) / 2 + offset

    // item 的中心位置（主轴方向）
    val itemCenter = target.offset + target.size / 2

    // 需要移动的距离
    val delta = itemCenter - viewportCenter
    if (delta == 0) return

    animateScrollBy(delta.toFloat())
}

/**
 * Same steps as the animated version, but both scrolls happen without animation.
 */
suspend fun LazyListState.scrollToItemCentered(index: Int, offset: Int = 0) {
    // 先保证 index 可见
    if(index<0)return
    if (layoutInfo.visibleItemsInfo.find { it.index==index } == null){
        scrollToItem(index,0)

        // 等一帧布局完成
        withFrameNanos(::onFrameForScrollTo)
    }

    // 找到目标 item
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return

    // 计算可视区（含 contentPadding）
    val viewportStart = layoutInfo.viewportStartOffset+ layoutInfo.beforeContentPadding
    val viewportEnd   = layoutInfo.viewportEndOffset  - layoutInfo.afterContentPadding
    val viewportCenter = (viewportStart + viewportEnd) / 2 + offset

    // item 的中心位置（主轴方向）
    val itemCenter = target.offset + target.size / 2

    // 需要移动的距离
    val delta = itemCenter - viewportCenter
    if (delta == 0) return

    scrollBy(delta.toFloat())
}
