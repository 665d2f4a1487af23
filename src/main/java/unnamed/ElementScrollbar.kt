package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * Draws a scrollbar along the end edge (vertical) or the bottom edge (horizontal) for [controller]
 * (LazyScrollbarState, from rememberLazyListStateController): the thumb spans the controller's
 * offset (its size) from its progress (its start), both fractions of the track. It shows while the
 * controller's isDragging state holds (the list scrolls, is dragged, or always shows), takes the
 * selected colour while isActive (a drag), and a press and drag on the track go to onPress, onDrag
 * and reset. [thumb] (the first visible index, whether dragged) is shown beside the thumb.
 */
@Composable
fun elementScrollbar(
    orientation: Orientation,
    controller: SliderState2<Int>,
    modifier: Modifier,
    scrollbarState: ScrollbarState2,
    thumb: @Composable ((Int, Boolean) -> Unit)?,
) {
    val shown = controller.isDragging().value
    val dragging = controller.isActive().value
    val alpha by animateFloatAsState(if (shown) 1f else 0f, label = "scrollbarAlpha")
    val vertical = orientation == Orientation.Vertical
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val track = if (vertical) maxHeight else maxWidth
        val thumbLength = track * controller.getOffset().value
        val thumbStart = track * controller.getProgress().value
        val thickness = scrollbarState.thumbThickness
        val align = if (vertical) Alignment.TopEnd else Alignment.BottomStart
        Box(
            modifier = Modifier
                .align(align)
                .then(if (vertical) Modifier.fillMaxHeight().width(thickness) else Modifier.fillMaxWidth().height(thickness))
                .pointerInput(controller) {
                    val length = { (if (vertical) size.height else size.width).toFloat() }
                    detectDragGestures(
                        onDragStart = { controller.onPress(if (vertical) it.y else it.x, length()) },
                        onDragEnd = { controller.reset() },
                        onDragCancel = { controller.reset() },
                    ) { change, amount ->
                        change.consume()
                        controller.onDrag(if (vertical) amount.y else amount.x, length())
                    }
                }
        )
        Box(
            modifier = Modifier
                .align(align)
                .offset(x = if (vertical) 0.dp else thumbStart, y = if (vertical) thumbStart else 0.dp)
                .size(width = if (vertical) thickness else thumbLength, height = if (vertical) thumbLength else thickness)
                .alpha(alpha)
                .background(
                    if (dragging) scrollbarState.thumbSelectedColor else scrollbarState.thumbColor,
                    RoundedCornerShape(thickness / 2),
                )
        )
        if (thumb != null && shown) {
            Box(
                modifier = Modifier
                    .align(align)
                    .offset(
                        x = if (vertical) -thickness * 2 else thumbStart,
                        y = if (vertical) thumbStart else -thickness * 2,
                    )
                    .alpha(alpha)
            ) {
                thumb(controller.getValue3(), dragging)
            }
        }
    }
}
