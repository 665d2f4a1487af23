/*
 * Draws a full-screen popup that dims everything except a highlighted rectangle and shows a
 * centered guide text, and a tap anywhere dismisses it. AdjustGuide composes the popup only for a
 * non-null state that reports visible, and that same state positions the popup. GuideContent
 * passes its on-screen position back into the state after each layout pass. drawGuideHighlight
 * asks the state for the rectangle to leave uncovered.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.ui.controller.adjust.AdjustGuideState

/**
 * An empty highlight rectangle means the scrim covers the whole area; otherwise the scrim is
 * painted everywhere outside the rectangle.
 */
private fun DrawScope.drawGuideHighlight(state: AdjustGuideState) {
    val rect = state.getHighlightRect()
    if (rect.isEmpty) {
        drawRect(color = state.scrimColor)
    } else {
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom

        with(drawContext) {
            val contentSize = size
            // Saving first lets restore drop the clip afterwards, even if drawing throws, so the
            // clip does not carry into later drawing in this scope.
            canvas.save()
            try {
                // 关键：必须用 Difference！意思是：从全屏涂色，再"减去"洞口
                transform.clipRect(left, top, right, bottom, ClipOp.Difference)
                drawRect(color = state.scrimColor)
            } finally {
                canvas.restore()
                // Puts the draw context's size back to the value read before clipping.
                size = contentSize
            }
        }
    }
}

private fun updatePosition(state: AdjustGuideState, coordinates: LayoutCoordinates) {
    // If reading the screen position throws, the exception is swallowed and the state keeps
    // whatever offset it had before.
    try {
        val newPosition = coordinates.positionOnScreen()
        state.setOffset(newPosition)
    } catch (e: Exception) {
        // 忽略异常
    }
}

@Composable
private fun GuideContent(state: AdjustGuideState) {
    // Taps on the box and on the text both call dismiss, and null interaction source and
    // indication give no press feedback. The position callback runs after layout, so the state's
    // offset follows where the popup actually lands.
    Box(modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned { coordinates ->
            updatePosition(state, coordinates)
        }
        .clickable(interactionSource = null, indication = null, onClick = state::dismiss)
        .drawBehind { drawGuideHighlight(state) },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.imagefix_adjust_guide),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable(interactionSource = null, indication = null) { state.dismiss() })
    }
}

@Composable
fun AdjustGuide(state: AdjustGuideState?) {
    // Nothing is composed for a null state or one that reports not visible.
    if (state == null || !state.isVisible()) {
        return
    }

    // The state doubles as the popup's position provider, and the popup's own dismiss requests go
    // through the same dismiss call as taps.
    Popup(popupPositionProvider = state, onDismissRequest = { state.dismiss() }) {
        GuideContent(state = state)
    }
}


@Composable
fun rememberAdjustGuideState(): AdjustGuideState? {
    val isPreview = LocalInspectionMode.current
    // Built once for this composition, since remember has no keys; in inspection mode, or when the
    // new state is not visible, null is returned so AdjustGuide shows nothing.
    return remember {
        AdjustGuideState(isPreview).takeIf { !isPreview && it.isVisible() }
    }
}
