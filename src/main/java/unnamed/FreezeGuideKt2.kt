/*
 * Highlights one region of a list inside a full-screen popup. FreezeGuide scrolls the list to the
 * later of the items typed 5 and 6, measures their combined span along the list's main axis, and
 * turns it into a rectangle in the overlay's own coordinates. FreezeGuideOverlay dims everything
 * except that rectangle, shows a centred message, and calls the dismiss callback on a touch. The
 * two share coordinatesState: the overlay writes its layout coordinates there and the rectangle
 * flow reads them, so the hole stays Rect.Zero until the overlay has been positioned.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.ralbenex.commont.R

/**
 * Takes State holders rather than values, so the drawing and the tap handler read the newest
 * rectangle and callback without restarting the pointerInput(Unit) block.
 */
@Composable
private fun FreezeGuideOverlay(
    onTap: State<() -> Unit>,
    rectState: State<Rect>,
    coordinatesState: MutableState<LayoutCoordinates?>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    // The Initial pass with requireUnconsumed false sees the down before any child
                    // does, and even if something else already consumed it.
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    onTap.value()
                }
            }
            .onGloballyPositioned { coordinatesState.value = it }
            .drawWithContent {
                val size = size
                with(drawContext) {
                    canvas.save()
                    try {
                        val holeRect = rectState.value
                        // Difference clipping removes the hole from the drawable area, so the
                        // following fill darkens only the surrounding screen; a Rect.Zero hole
                        // leaves the whole overlay dimmed.
                        transform.clipRect(
                            left = holeRect.left,
                            top = holeRect.top,
                            right = holeRect.right,
                            bottom = holeRect.bottom,
                            clipOp = ClipOp.Difference
                        )
                        drawRect(color = Color.Black.copy(alpha = 0.4f), size = this@drawWithContent.size)
                    } finally {
                        canvas.restore()
                        // Restoring the saved size along with the canvas state lets drawContent
                        // render the text over the dim layer without the hole clip.
                        this.size = size
                    }
                }
                drawContent()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.thin_face_body_freeze_guide),
            modifier = Modifier.padding(horizontal = 20.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun FreezeGuide(
    listState: LazyListState,
    items: List<GuideListItem>,
    coordinatesProvider: () -> LayoutCoordinates?,
    visible: Boolean = false,
    onDismiss: () -> Unit
) {
    // The snapshotFlow below reads the provider through this state, so a new lambda is picked up
    // without restarting produceState.
    val latestProvider = rememberUpdatedState(coordinatesProvider)
    val positionProvider = remember { FreezeGuidePositionProvider() }
    val coordinatesState = remember {
        mutableStateOf<LayoutCoordinates?>(null)
    }
    // Restarts when listState or items change, and runs until the composable leaves composition.
    val rectState = produceState(initialValue = Rect.Zero, listState, items) {
        val bodyIndex = items.indexOfFirst { it.itemType() == 5 }
        val freezeIndex = items.indexOfFirst { it.itemType() == 6 }
        // The result is -1 only when neither type exists; with body at 3 and freeze at 4, the list
        // scrolls to 4.
        val targetIndex = maxOf(bodyIndex, freezeIndex)
        if (targetIndex != -1) {
            // Suspends until the scroll finishes, so the layoutInfo read below reflects the new
            // position.
            listState.animateScrollToItem(targetIndex)
            // Without a visible body item the span is the freeze item's alone. For example,
            // with no body item and a freeze item at offset 300 and size 200, the span is 300..500.
            var visibleStart = 0
            var visibleEnd = 0
            var hasBody = false
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            if (bodyIndex != -1) {
                val bodyItem = visibleItems.firstOrNull { it.index == bodyIndex }
                if (bodyItem != null) {
                    // The start is measured from the viewport start; offset 120 with
                    // viewportStartOffset 0 gives 120, and a size of 80 ends at 200.
                    visibleStart = bodyItem.offset - listState.layoutInfo.viewportStartOffset
                    visibleEnd = visibleStart + bodyItem.size
                    hasBody = true
                }
            }
            if (freezeIndex != -1) {
                val freezeItem = visibleItems.firstOrNull { it.index == freezeIndex }
                if (freezeItem != null) {
                    val freezeStart = freezeItem.offset - listState.layoutInfo.viewportStartOffset
                    val freezeEnd = freezeStart + freezeItem.size
                    // With both items present the span covers both, so body 120..200 and freeze
                    // 200..400 give 120..400.
                    visibleStart = if (hasBody) minOf(freezeStart, visibleStart) else freezeStart
                    visibleEnd = if (hasBody) maxOf(freezeEnd, visibleEnd) else freezeEnd
                }
            }
            // The span's end becomes the viewport width, so the hole runs to the list's far edge.
            if (targetIndex == items.size - 1 && visible.not()) {
                visibleEnd = listState.layoutInfo.viewportSize.width
            }
            // An empty or inverted span yields a zero hole, for example when neither item is in
            // visibleItemsInfo and the last-item rule did not apply.
            if (visibleEnd <= visibleStart) {
                value = Rect.Zero
            } else {
                // The hole is one viewport height tall when visible, otherwise twice that.
                val extra = if (visible) {
                    listState.layoutInfo.viewportSize.height.toFloat()
                } else {
                    listState.layoutInfo.viewportSize.height * 2f
                }
                // Re-emits when the provider or overlay coordinates state changes. It converts the
                // item-space position through screen space into overlay-local coordinates, so the
                // hole lines up even though the popup and the list have different origins.
                snapshotFlow {
                    // Stays zero until both the target coordinates and the overlay's coordinates
                    // exist.
                    val coordinates = latestProvider.value() ?: return@snapshotFlow Rect.Zero
                    val rootCoordinates = coordinatesState.value ?: return@snapshotFlow Rect.Zero
                    // The x is the span start, and y 0 puts the hole's top at the top of the
                    // provider's coordinates.
                    val anchor = coordinates.localToScreen(
                        Offset(visibleStart.toFloat(), 0f)
                    )
                    if (anchor.isSpecified.not()) {
                        Rect.Zero
                    } else {
                        val localStart = rootCoordinates.screenToLocal(anchor)
                        Rect(
                            offset = localStart,
                            size = Size(
                                width = (visibleEnd - visibleStart).toFloat(),
                                height = extra
                            )
                        )
                    }
                }.collect {
                    // Collection never ends by itself; cancelling produceState stops it.
                    value = it
                }
            }
        }
    }
    // Lets the overlay's tap handler always call the current onDismiss.
    val latestOnDismiss = rememberUpdatedState(onDismiss)
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss
    ) {
        FreezeGuideOverlay(latestOnDismiss, rectState, coordinatesState)
    }
}
