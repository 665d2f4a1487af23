/*
 * Adapts a LazyGridState to the EventChannel base class. That base class takes the move, drag-end
 * and index callbacks, the swap threshold and the auto-scroll spec. This class answers its
 * questions about the viewport, visible items and scroll position straight from the grid state.
 * Each getter reads the layout info anew on every call, so the answers follow the latest layout.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

class LazyGridListInfo(
    val state: LazyGridState,
    scope: CoroutineScope,
    swapThreshold: Float,
    onMove: (ItemPosition, ItemPosition) -> Unit,
    canMove: ((ItemPosition, ItemPosition) -> Boolean)? = null,
    onDragEnd: ((ItemPosition) -> Unit)? = null,
    onIndexChanged: ((Int, Int) -> Unit)? = null,
    autoScrollSpec: AutoScrollSpec = DefaultEdgeScrollConfig(),
) : EventChannel<LazyGridItemInfo>(
    scope = scope,
    swapThreshold = swapThreshold,
    onMove = onMove,
    canMove = canMove,
    onDragEnd = onDragEnd,
    onIndexChanged = onIndexChanged,
    autoScrollSpec = autoScrollSpec,
) {

    override val viewportStartOffset: Int get() = state.layoutInfo.viewportStartOffset

    override val viewportEndOffset: Int get() = state.layoutInfo.viewportEndOffset

    override fun getVisibleItemsInfo(): List<LazyGridItemInfo> = state.layoutInfo.visibleItemsInfo

    override fun getFirstVisibleItemIndex(): Int = state.firstVisibleItemIndex

    override fun getFirstVisibleItemScrollOffset(): Int = state.firstVisibleItemScrollOffset

    /**
     * Returns true only for a vertical grid; a horizontal grid gives false.
     */
    override fun isVertical(): Boolean = state.layoutInfo.orientation == Orientation.Vertical


    override fun getIndex(item: LazyGridItemInfo): Int = item.index

    override fun getKey(item: LazyGridItemInfo): Any = item.key

    override fun getLeft(item: LazyGridItemInfo): Int = item.offset.x

    /**
     * The right edge is offset plus width. Example: x = 100 and width 50 give 150.
     */
    override fun getRight(item: LazyGridItemInfo): Int = item.offset.x + item.size.width

    override fun getTop(item: LazyGridItemInfo): Int = item.offset.y

    /**
     * The bottom edge is offset plus height. Example: y = 40 and height 60 give 100.
     */
    override fun getBottom(item: LazyGridItemInfo): Int = item.offset.y + item.size.height

    override fun getWidth(item: LazyGridItemInfo): Int = item.size.width

    override fun getHeight(item: LazyGridItemInfo): Int = item.size.height

    /**
     * Suspends until the grid state has scrolled to the item at the given pixel offset.
     */
    override suspend fun scrollToItem(index: Int, offset: Int) {
        state.scrollToItem(index, offset)
    }
}
