package unnamed

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import com.ralbenex.commont.reorderable.ComposeLazyListDragHelper

/**
 * Drag-to-reorder state of a lazy row (LazyDragRow): a long press picks the item under the finger
 * (unless its position is fixed), the drag moves it along the row, and passing the middle of a
 * neighbour swaps the two in the drag helper's list.
 */
class ReorderableLazyListState(
    val listState: LazyListState,
    private val helper: ComposeLazyListDragHelper<*>,
) {
    /** Key of the item being dragged, null when none is. */
    var draggingKey by mutableStateOf<Any?>(null)
        private set

    /** How far the dragged item is drawn from its place in the row, in px. */
    var dragOffset by mutableFloatStateOf(0f)
        private set

    private fun itemAt(x: Float): LazyListItemInfo? =
        listState.layoutInfo.visibleItemsInfo.firstOrNull { x >= it.offset && x < it.offset + it.size }

    private fun draggedItem(): LazyListItemInfo? =
        draggingKey?.let { key -> listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } }

    fun onDragStart(position: Offset) {
        val item = itemAt(position.x) ?: return
        if (helper.source.isFixed(item.index)) return
        draggingKey = item.key
        dragOffset = 0f
        helper.source.onDragStart()
    }

    fun onDrag(delta: Float) {
        val dragged = draggedItem() ?: return
        dragOffset += delta
        val center = dragged.offset + dragged.size / 2f + dragOffset
        val target = listState.layoutInfo.visibleItemsInfo.firstOrNull {
            it.key != dragged.key && center >= it.offset && center < it.offset + it.size &&
                !helper.source.isFixed(it.index)
        } ?: return
        helper.move(dragged.index, target.index)
        // The item now stands at the target's place, so the offset is counted from there.
        dragOffset += dragged.offset - target.offset
    }

    fun onDragEnd() {
        if (draggingKey == null) return
        draggingKey = null
        dragOffset = 0f
        helper.source.onDragEnd()
    }

    fun isDragging(key: Any): Boolean = key == draggingKey

    /** The drag offset of the item with [key]; 0 for any item not being dragged. */
    fun offsetOf(key: Any): Float = if (key == draggingKey) dragOffset else 0f
}
