/*
 * Shows a tooltip bubble in a popup while the given actions report that the tip should appear, and
 * forwards the popup's dismiss request to those actions. The popup's position provider reports a
 * horizontal arrow offset, which is written into a remembered bubble state so the arrow's position
 * follows that offset. The content renders that state as a coloured bubble with a vertical shake
 * modifier around a short text. A preview renders the same content with a fixed bottom-centre
 * arrow.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

import com.ralbenex.commont.R

@Composable
fun ShowCollectionTip(
    actions: CollectionActions
) {
    // This is checked on every recomposition, so the popup leaves composition whenever
    // shouldShowTip() returns false.
    if (actions.shouldShowTip()) {
        TipPopup(
            onDismiss = { actions.dismissTip() }
        )
    }
}

@Composable
private fun TipPopup(
    onDismiss: () -> Unit
) {
    val density = LocalDensity.current
    // Held in remembered state so that replacing it with a copy recomposes the bubble content with
    // the new arrow offset.
    var bubbleState by remember {
        mutableStateOf(
            BubbleState(
                alignment = BubbleAlignment.BottomCenter,
                arrowShape = BubbleTriangle.FullTriangle,
                arrowWidth = 12.dp,
                arrowHeight = 6.dp
            )
        )
    }

    // The provider is rebuilt only when density changes. Its callback reads bubbleState through
    // the delegate, so it compares against the current value, and an unchanged offset causes no
    // state write.
    val positionProvider = remember(density) {
        TipPositionProvider(
            density = density,
            // Moves the arrow whenever the provider reports a new horizontal offset
            onArrowPositionChanged = { offset ->
                if (offset != bubbleState.arrowOffsetX) {
                    bubbleState = bubbleState.copy(arrowOffsetX = offset!!)
                }
            }
        )
    }

    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss
    ) {
        CollectionTipContent(bubbleState)
    }
}

@Composable
fun CollectionTipContent(
    bubbleState: BubbleState
) {
    // shake is applied before drawBubble in the modifier chain.
    Box(
        modifier = Modifier.shake(
            offset = 0.05f,
            orientation = Orientation.Vertical
        ).drawBubble(
            bubbleState,
            Color(0xFF3D73FF)
        ),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.collection_long_click),
            modifier = Modifier.padding(8.dp),
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

@Preview
@Composable
fun CollectionTipContentPreview() {
    val bubbleState by remember {
        mutableStateOf(
            BubbleState(
                alignment = BubbleAlignment.BottomCenter,
                arrowShape = BubbleTriangle.FullTriangle,
                arrowWidth = 12.dp,
                arrowHeight = 6.dp
            )
        )
    }

    CollectionTipContent(bubbleState)
}
