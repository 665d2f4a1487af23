package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Whether and how the scrollbar's thumb may be dragged to scroll: not at all, anywhere, by the thumb. */
enum class ScrollMode { Disabled, Full, Thumb }

/**
 * How a lazy grid's scrollbar looks and behaves (LazyVerticalGridScrollbar): thumb size limits as
 * fractions of the track, its thickness and colours (selected while dragged), whether it hides
 * while the grid rests, and how it may be dragged.
 */
data class ScrollbarState2(
    val isScrollbarEnabled: Boolean = true,
    val isAutoHide: Boolean = true,
    val thumbMinSize: Float = 0.1f,
    val thumbMaxSize: Float = 1f,
    val thumbThickness: Dp = 6.dp,
    val thumbColor: Color = Color(0xFFBDBDBD),
    val thumbSelectedColor: Color = Color(0xFF757575),
    val scrollMode: ScrollMode = ScrollMode.Thumb,
) {
    companion object {
        fun createDefault(): ScrollbarState2 = ScrollbarState2()
    }
}

/**
 * Where a grid's thumb stands: [thumbOffset] and [thumbSize] are fractions of the track, from the
 * first visible item and the share of items visible; dragging scrolls the grid to the item at the
 * thumb's place.
 */
class GridScrollbarDragState(
    private val state: LazyGridState,
    private val scope: CoroutineScope,
    private val thumbMinSize: Float,
    private val thumbMaxSize: Float,
    val isAutoHide: Boolean,
    val scrollMode: ScrollMode,
    val orientation: Orientation,
) {
    var isDragging by mutableStateOf(false)
        private set

    private val totalItems get() = state.layoutInfo.totalItemsCount

    val thumbSize: Float by derivedStateOf {
        val total = totalItems
        if (total == 0) 0f
        else (state.layoutInfo.visibleItemsInfo.size.toFloat() / total).coerceIn(thumbMinSize, thumbMaxSize)
    }

    val thumbOffset: Float by derivedStateOf {
        val total = totalItems
        if (total == 0) 0f
        else (state.firstVisibleItemIndex.toFloat() / total).coerceIn(0f, 1f - thumbSize)
    }

    val isInAction: Boolean get() = isDragging || state.isScrollInProgress

    val firstVisibleIndex: Int get() = state.firstVisibleItemIndex

    /** Whether the content overflows, so the thumb has somewhere to move. */
    val isNeeded: Boolean get() = thumbSize in 0f..0.999f && totalItems > 0

    fun onDragStart() {
        if (scrollMode != ScrollMode.Disabled) isDragging = true
    }

    fun onDragEnd() {
        isDragging = false
    }

    /** Scrolls to the item at [fraction] (0..1) of the track. */
    fun scrollTo(fraction: Float) {
        if (!isDragging) return
        val index = (fraction.coerceIn(0f, 1f) * totalItems).toInt().coerceIn(0, (totalItems - 1).coerceAtLeast(0))
        scope.launch { state.scrollToItem(index) }
    }
}

object ScrollbarStateFactory {
    @Composable
    fun create(
        state: LazyGridState,
        thumbMinSize: Float,
        thumbMaxSize: Float,
        isAutoHide: Boolean,
        scrollMode: ScrollMode,
        orientation: Orientation,
    ): GridScrollbarDragState {
        val scope = rememberCoroutineScope()
        return remember(state, thumbMinSize, thumbMaxSize, isAutoHide, scrollMode, orientation) {
            GridScrollbarDragState(state, scope, thumbMinSize, thumbMaxSize, isAutoHide, scrollMode, orientation)
        }
    }
}

object ScrollbarContainer {
    /**
     * Draws the thumb along the end edge (vertical) or the bottom edge (horizontal), faded out while
     * the grid rests if it auto-hides; [thumbContent] (the first visible index, whether dragged) is
     * shown beside the thumb.
     */
    @Composable
    fun show(
        orientation: Orientation,
        dragState: GridScrollbarDragState,
        modifier: Modifier,
        scrollbarState: ScrollbarState2,
        thumbContent: (@Composable (index: Int, selected: Boolean) -> Unit)?,
    ) {
        val visible = dragState.isNeeded && (!dragState.isAutoHide || dragState.isInAction)
        val alpha by animateFloatAsState(if (visible) 1f else 0f, label = "scrollbarAlpha")
        val vertical = orientation == Orientation.Vertical
        BoxWithConstraints(modifier = modifier.fillMaxSize()) {
            val track = if (vertical) maxHeight else maxWidth
            val color = if (dragState.isDragging) scrollbarState.thumbSelectedColor else scrollbarState.thumbColor
            val thumbLength = track * dragState.thumbSize
            val thumbStart = track * dragState.thumbOffset
            Box(
                modifier = Modifier
                    .align(if (vertical) Alignment.TopEnd else Alignment.BottomStart)
                    .offset(x = if (vertical) 0.dp else thumbStart, y = if (vertical) thumbStart else 0.dp)
                    .size(
                        width = if (vertical) scrollbarState.thumbThickness else thumbLength,
                        height = if (vertical) thumbLength else scrollbarState.thumbThickness,
                    )
                    .alpha(alpha)
                    .background(color, RoundedCornerShape(scrollbarState.thumbThickness / 2))
                    .pointerInput(dragState) {
                        val trackPx = if (vertical) size.height.toFloat() / dragState.thumbSize.coerceAtLeast(0.01f)
                        else size.width.toFloat() / dragState.thumbSize.coerceAtLeast(0.01f)
                        var position = 0f
                        detectDragGestures(
                            onDragStart = {
                                position = dragState.thumbOffset
                                dragState.onDragStart()
                            },
                            onDragEnd = { dragState.onDragEnd() },
                            onDragCancel = { dragState.onDragEnd() },
                        ) { change, amount ->
                            change.consume()
                            position += (if (vertical) amount.y else amount.x) / trackPx
                            dragState.scrollTo(position)
                        }
                    }
            )
            if (thumbContent != null && visible) {
                Box(
                    modifier = Modifier
                        .align(if (vertical) Alignment.TopEnd else Alignment.BottomStart)
                        .offset(
                            x = if (vertical) -scrollbarState.thumbThickness * 2 else thumbStart,
                            y = if (vertical) thumbStart else -scrollbarState.thumbThickness * 2,
                        )
                        .alpha(alpha)
                ) {
                    thumbContent(dragState.firstVisibleIndex, dragState.isDragging)
                }
            }
        }
    }
}
