/*
 * Turns the visible and full sizes from Dp into pixels and builds a SlideOffsetState whose offset
 * range depends on which side the component sits on. It wraps that state in a nested scroll
 * connection chosen by chainMode. It then hosts both composable slots in a Box that is aligned to
 * the side and clipped along the side's orientation, so that nested scroll events from children
 * reach the connection.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clipScrollableContainer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.lt.compose_views.chain_scrollable_component.ChainContentFirstNestedScrollConnection
import com.lt.compose_views.chain_scrollable_component.ContentFirstNestedScrollConnection

/**
 *
 * @param visibleSize 可见尺寸
 * @param itemSize 完整尺寸
 * @param onSettled 传给[SlideOffsetState]的回调
 * @param side 组件所在的一侧，决定内容的对齐方式和裁剪方向
 * @param chainMode 链接的内容滚动模式
 */
@ExperimentalFoundationApi
@Composable
fun ChainScrollableComponent(
    visibleSize: Dp,
    itemSize: Dp,
    content: @Composable (slideState: SlideOffsetState) -> Unit,
    modifier: Modifier = Modifier,
    onSettled: ((slideState: SlideOffsetState) -> Unit)? = null,
    side: Side = Side.Top,
    chainMode: ChainMode = ChainMode.ChainContentFirst,
    boxContent: @Composable BoxScope.(slideState: SlideOffsetState) -> Unit
) {
    val density = LocalDensity.current
    // Rounding is remembered per size and density pair, so slideState is rebuilt only when a
    // rounded pixel value changes.
    val visibleHeightPx = remember(visibleSize, density) {
        with(density) { visibleSize.roundToPx() }
    }
    val fullHeightPx = remember(itemSize, density) {
        with(density) { itemSize.roundToPx() }
    }
    val scope = rememberCoroutineScope()
    // A change to any of these keys, including passing a different onSettled lambda instance,
    // creates a new SlideOffsetState.
    val slideState = remember(
        visibleHeightPx,
        fullHeightPx,
        side,
        scope,
        onSettled
    ) {

        when (side) {
            Side.Start, Side.Top -> {
                // For Top or Start, the range runs from minus the hidden amount up to zero. For
                // example, visible 56px and full 200px give -144f to 0f.
                SlideOffsetState(
                    (visibleHeightPx - fullHeightPx).toFloat(),
                    0f,
                    side,
                    scope,
                    onSettled
                )
            }

            Side.End, Side.Bottom -> {

                // For Bottom or End, the range is mirrored: the same 56px and 200px give 0f to
                // 144f.
                SlideOffsetState(
                    0f,
                    (fullHeightPx - visibleHeightPx).toFloat(),
                    side,
                    scope,
                    onSettled
                )
            }
        }

    }
    // The connection is rebuilt only when the slide state, side, sizes or chainMode change.
    val chainedNestedScrollConnection = remember(slideState, side, visibleSize, itemSize, chainMode) {
        when (chainMode) {
            ChainMode.ContentFirst -> {
                ContentFirstNestedScrollConnection(slideState)
            }

            ChainMode.ChainContentFirst -> {
                ChainContentFirstNestedScrollConnection(slideState)
            }
        }
    }
    // Start and End are centred on the cross axis, and Top and Bottom are centred horizontally.
    val contentAlignment = when (side) {
        Side.Top -> {
            Alignment.TopCenter
        }

        Side.Bottom -> {
            Alignment.BottomCenter
        }

        Side.Start -> {
            Alignment.CenterStart
        }

        Side.End -> {
            Alignment.CenterEnd
        }
    }
    Box(
        modifier = modifier
            .nestedScroll(chainedNestedScrollConnection)
            .clipScrollableContainer(side.orientation),
        contentAlignment = contentAlignment
    ) {
        // boxContent is composed first, so content is drawn on top of it.
        boxContent(slideState)
        content(slideState)
    }
}
