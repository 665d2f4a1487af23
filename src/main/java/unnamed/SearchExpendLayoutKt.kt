/*
 * Lays out a vertically draggable panel above a tap-to-close scrim, both driven by the
 * boolean-keyed anchor state from SearchScaffoldState. The panel follows the anchor offset and can
 * be dragged unless search is focused. The scrim fades in as progress leaves the false anchor.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.IntOffset

import com.ralbenex.stickers.background.SearchScaffoldState

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * 展开式布局
 */
@Composable
fun SearchExpendLayout(
	modifier: Modifier = Modifier,
	state: SearchScaffoldState<*>,
	content: @Composable () -> Unit,
) {

	// 可纵向拖动的展开内容
	val exposedContentWithHeader = @Composable {
		val anchorState = state.anchorState()

		// The offset lambda reads anchorState.offset at placement time, so dragging moves the box
		// without recomposing it.
		Box(
			Modifier
				.offset { IntOffset(0, anchorState.offset.roundToInt()) }
				.anchoredDraggable(
					state = anchorState,
					reverseDirection = false,
					orientation = Orientation.Vertical,
					enabled = !state.isSearchFocused
				),
			contentAlignment = Alignment.TopStart
		) {
			content.invoke()
		}
	}

	// 遮罩层：展开时显示，点击后收起
	val scrimOverlay = @Composable {
		// derivedStateOf recomposes only when the scrim flips between hidden and shown, not on
		// every progress change.
		val showScrim by remember(state) {
			derivedStateOf {
				state.anchorState().progress(false, true) != 0f
			}
		}

		val coroutineScope = rememberCoroutineScope()

		if (showScrim) {
			Spacer(
				Modifier
					.fillMaxSize()
					.drawBehind {
						val calculateProgress =
							state.anchorState().progress(false, true)

						val height = size.height
						// The rect starts one height above the Spacer and is twice as tall, so it
						// also darkens the area above the scrim.
						drawRect(
							lerp(
								Color.Transparent,
								Color(0x80_00_00_00),
								calculateProgress
							),
							topLeft = Offset(0f, -height),
							size = Size(size.width, height * 2)
						)
					}
					.clickable(interactionSource = null, indication = null) {
						// Animating back to the false anchor drops progress to 0, which removes
						// the scrim.
						coroutineScope.launch {
							// todo 这里是否把关闭的状态流出去
							state.setActive(false)
							val anchorState = state.anchorState()
							anchorState.animateTo(false)
						}
					}
			)
		}
	}

	// The panel is measured with minimums dropped so it can stay smaller than the parent; the
	// scrim gets the parent's full constraints.
	SubcomposeLayout(modifier = modifier) { pxConstraints ->

		val contentPlaceables = subcompose("content", exposedContentWithHeader).map {
			// 这部分是内容被测量大小
			it.measure(
				pxConstraints.copy(minWidth = 0, minHeight = 0)
			)
		}
		// 固定内容部大小
		val contentW = contentPlaceables.fold(0) { p, c -> maxOf(p, c.width) }
		// 布局高度为内容高度减去隐藏部分，不小于 0
		val contentH = contentPlaceables.fold(0) { p, c -> maxOf(p, c.height) }
			.run {
				// A 600px panel with a 200px anchor offset gives a 400px layout, and an offset
				// above 600px gives 0.
				maxOf(0, this - state.anchorOffsetValue().roundToPx())
			}

		val maskPlaceables = subcompose("mask", scrimOverlay).map {
			it.measure(
				pxConstraints
			)
		}


		layout(contentW, contentH) {
			// 遮罩层底部对齐，内容在其上方
			maskPlaceables.forEach {
				// A scrim taller than the layout gets a negative y; an 800px scrim in a 400px
				// layout sits at -400.
				it.placeRelative(0, contentH - it.height)
			}
			contentPlaceables.forEach {
				it.placeRelative(0, 0)
			}
		}
	}

}
