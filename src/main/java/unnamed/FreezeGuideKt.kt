/*
 * Shows a full-screen popup that dims everything except one highlighted strip of a horizontal lazy
 * list and closes on the first touch. FreezeGuide creates a shared holder for the guide's layout
 * coordinates. freezeGuideText fills that holder when it is placed, and rememberHighlightRect
 * reads it. rememberHighlightRect first scrolls to the marked items, then measures their span in
 * pixels. It then maps that span from the list's coordinates into the guide's, and drawDimOverlay
 * paints everything outside the resulting Rect.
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
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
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
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.max
import kotlin.math.min

fun drawDimOverlay(
    highlightRect: State<Rect>,
    scope: ContentDrawScope,
) {
    // The clip and the dim fill are wrapped in save/restore so the Difference clip does not limit
    // drawContent below. The draw size is also put back to what it was before the clip.
    scope.drawContext.run {
        val sliceSize = size
        canvas.save()
        try {
            transform.clipRect(
                highlightRect.value.left,
                highlightRect.value.top,
                highlightRect.value.right,
                highlightRect.value.bottom,
                clipOp = ClipOp.Difference,
            )
            // With ClipOp.Difference this 40% black fill covers the whole area except
            // highlightRect. If highlightRect is Rect.Zero, nothing is cut out and the whole
            // screen is dimmed.
            scope.drawRect(color = Color.Black.copy(alpha = 0.4f))
        } finally {
            canvas.restore()
            size = sliceSize
        }
    }
    // Content is drawn after the restore, so the guide text sits on top of the dim layer and is
    // not clipped.
    scope.drawContent()
}

@Composable
fun freezeGuideText(
    latestOnTap: State<() -> Unit>,
    highlightRect: State<Rect>,
    guideCoordinator: MutableState<LayoutCoordinates?>,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // The down is awaited in the Initial pass, and the false argument lets a press
                // that is already consumed still count. The press is not consumed, so it still
                // reaches what lies below. The block has no loop, so only the first press calls
                // the callback.
                awaitPointerEventScope {
                    // 等待一次手指按下（不消费）
                    awaitFirstDown(false, PointerEventPass.Initial)
                    // 点击回调
                    latestOnTap.value.invoke()
                }
            }
            .onGloballyPositioned {
                // Writes the coordinates that rememberHighlightRect reads through snapshotFlow, so
                // every re-layout of the guide recomputes the highlight.
                guideCoordinator.value = it
            }
            .drawWithContent { drawDimOverlay(highlightRect, this) },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(id = R.string.thin_face_body_freeze_guide),
            modifier = Modifier.padding(horizontal = 20.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

// 辅助计算视口尺寸
private fun LazyListState.getViewportExtent(expand: Boolean): Float {
    // Returns the viewport's height, doubled when expand is true; for example, 800 becomes 1600.
    val base = layoutInfo.viewportSize.height.toFloat()
    return if (expand) base * 2 else base
}

// 计算冻结区域在视口中的范围
private fun LazyListState.calculateVisibleRange(
    freezeIdx: Int,
    restoreIdx: Int,
    targetIndex: Int,
    segmentCount: Int
): Pair<Int, Int> {
    // Returns start and end in pixels along the list's main axis, measured from the viewport
    // start; both stay 0 if neither item is visible.
    var start = 0
    var end = 0

    // 处理冻结区域
    if (freezeIdx != -1) {
        layoutInfo.visibleItemsInfo.find { it.index == freezeIdx }?.let {
            start = it.offset - layoutInfo.viewportStartOffset
            end = start + it.size
        }
    }

    // 处理恢复区域
    if (restoreIdx != -1) {
        layoutInfo.visibleItemsInfo.find { it.index == restoreIdx }?.let {
            // For example, a freeze item at offset 120 with size 80 gives the range 120..200. A
            // restore item at offset 300 with size 60 then widens it to 120..360.
            val itemStart = it.offset - layoutInfo.viewportStartOffset
            // If the freeze item was not found, the range begins at the restore item.
            start = if (end > start) min(itemStart, start) else itemStart
            end = max(itemStart + it.size, end)
        }
    }

    // 处理特殊情况（目标索引为最后一项）
    if (targetIndex == segmentCount - 1) {
        // When the target is the last segment, the range is stretched to the viewport width, so it
        // runs to the list's visible edge.
        end = layoutInfo.viewportSize.width
    }

    return start to end
}

// 高亮区域计算
private fun computeHighlightRect(
    highlightCoordinates: LayoutCoordinates?,
    guideCoordinates: LayoutCoordinates?,
    startOffset: Int,
    widthPx: Float,
    heightPx: Float
): Rect {
    // Either coordinate holder is null until its node has been placed; until then there is no
    // rectangle to show.
    if (highlightCoordinates == null || guideCoordinates == null) {
        return Rect.Zero
    }

    // 创建重点区域的左上角坐标（X使用计算的startOffset，Y为0）
    val highlightBoxLeftTop = Offset(x = startOffset.toFloat(), y = 0f)
    debugLog("leftTop = $highlightBoxLeftTop")
    // 转换到屏幕坐标
    val leftTopScreen = highlightCoordinates.localToScreen(highlightBoxLeftTop)
    debugLog("leftTopRelativeScreen = $leftTopScreen")
    // The screen point can be unspecified, for example when the node is not attached; a Zero rect
    // avoids building a rectangle from it.
    if (leftTopScreen.isUnspecified) {
        return Rect.Zero
    }
    // 转换到引导文字坐标系
    val leftTopRelativeGuide = guideCoordinates.screenToLocal(leftTopScreen)
    debugLog("guideLeftTop = $leftTopRelativeGuide")
    // Only the top-left corner is converted between coordinate systems. Width and height are
    // passed in unchanged, so any scaling between the two coordinate systems is not applied to the
    // size.
    return Rect(
        offset = leftTopRelativeGuide,
        size = Size(width = widthPx, height = heightPx)
    )
}

@Composable
private fun rememberHighlightRect(
    expandHeight: Boolean,
    lazyListState: LazyListState,
    data: Array<Triple<Int, Int, Int>>,
    highlightCoordinates: State<LayoutCoordinates?>,
    guideCoordinates: State<LayoutCoordinates?>
): State<Rect> {
    // lazyListState, data and expandHeight restart this; expandHeight is read once per run.
    return produceState(
        initialValue = Rect.Zero,
        key1 = lazyListState,
        key2 = data,
        key3 = expandHeight
    ) {
        // Segments whose third value is 5 or 6 mark the frozen span. Only the first match of each
        // is used, and -1 means there is none.
        val freezeStartIndex = data.indexOfFirst { triple -> triple.third == 5 }
        val freezeEndIndex = data.indexOfFirst { triple -> triple.third == 6 }
        debugLog("freezeIndex = $freezeStartIndex, freezeRestoreIndex = $freezeEndIndex, data.size = ${data.size}")

        // The larger index is scrolled to, so that both marked items are likely to be laid out
        // when the range is measured.
        val targetIndex = maxOf(freezeStartIndex, freezeEndIndex)
        if (targetIndex == -1) {
            debugLog("没有找到冻结区域")
            return@produceState
        }

        // This call suspends until the scroll animation ends, so layoutInfo is read after the
        // scroll has settled.
        lazyListState.animateScrollToItem(targetIndex)
        val (startOffset, endOffset) = lazyListState.calculateVisibleRange(
            freezeIdx = freezeStartIndex,
            restoreIdx = freezeEndIndex,
            targetIndex = targetIndex,
            segmentCount = data.size
        )
        debugLog("start = $startOffset, end = $endOffset, width = ${lazyListState.layoutInfo.viewportSize.width}, height = ${lazyListState.layoutInfo.viewportSize.height}")

        // An empty or inverted range, such as 0..0 when neither item is visible, gives a Zero
        // rect, so the overlay dims the whole screen.
        if (endOffset <= startOffset) {
            value = Rect.Zero
            return@produceState
        }

        val widthPx = (endOffset - startOffset).toFloat()
        val heightPx = lazyListState.getViewportExtent(expandHeight)

        // 使用snapshotFlow响应坐标变化
        snapshotFlow {
            computeHighlightRect(
                highlightCoordinates = highlightCoordinates.value,
                guideCoordinates = guideCoordinates.value,
                startOffset = startOffset,
                widthPx = widthPx,
                heightPx = heightPx
            )
        }.collectLatest { value = it }
    }
}

@Composable
fun FreezeGuide(
    expandHeight: Boolean,
    lazyListState: LazyListState,
    data: Array<Triple<Int, Int, Int>>,
    highlightCoordinates: State<LayoutCoordinates?>,
    onTap: () -> Unit,
) {
    // guideCoordinator is written by freezeGuideText and read by rememberHighlightRect, and that
    // shared holder links the two.
    val popupProvider = remember { FreezeGuidePositionProvider() }
    val guideCoordinator = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val highlightRect = rememberHighlightRect(
        expandHeight, lazyListState, data, highlightCoordinates, guideCoordinator
    )
    // pointerInput(Unit) never restarts, so the tap is read through this State to call the newest
    // onTap.
    val latestOnTap = rememberUpdatedState(onTap)
    Popup(
        popupPositionProvider = popupProvider,
        onDismissRequest = onTap
    ) {
        freezeGuideText(
            latestOnTap, highlightRect, guideCoordinator
        )
    }
}
