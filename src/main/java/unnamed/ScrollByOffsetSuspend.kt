/*
 * Scrolls by how far the item's end passes the viewport end: offset 900 plus size 200 minus end
 * 1000 scrolls 100.
 */
package unnamed

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollByOffsetSuspend(listState: LazyListState, target: LazyListItemInfo) {
    listState.animateScrollBy(target.offset + target.size - listState.layoutInfo.viewportEndOffset.toFloat())
}
