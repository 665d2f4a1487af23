/*
 * Shows a tip popup with a white, bordered speech bubble holding a short localized message and a
 * small close icon. isTop sets the popup alignment, the vertical offset, the bubble edge passed to
 * the shape factory and the corner of the close icon, so these flip together. A dismiss request
 * from Popup and a tap on the icon both call onClose, so the caller must stop showing the
 * composable there.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import coil3.compose.AsyncImage
import com.telsatec.aiextension.R

@Composable
fun AiExtensionTipPopWindow(
    isTop: Boolean = false,
    offsetY: Int = 0,
    onClose: () -> Unit
) {
    // Remembered so the Popup gets the same properties instance on every recomposition.
    val properties = remember {
        PopupProperties()
    }
    val density = LocalDensity.current
    val alignment = if (isTop) Alignment.TopCenter else Alignment.BottomCenter
    // IntOffset is in pixels: offsetY is used as given when isTop, while the bottom case converts
    // 22dp, for example to 44 px at density 2.
    val offset = if (isTop) IntOffset(0, offsetY)
    else IntOffset(0, with(density) { 22.dp.roundToPx() })

    Popup(
        alignment = alignment,
        properties = properties,
        offset = offset,
        onDismissRequest = onClose
    ) {
        val arrowSize = 6.dp
        // The bubble is built for the same edge the popup is aligned to.
        val cornerPosition =
            if (isTop) BubbleAlignment.TopCenter else BubbleAlignment.BottomCenter
        val bubbleState =
            BubbleShapeFactory.create(
                arrowSize,
                cornerPosition,
                BubbleTriangle.FullTriangle,
                0f, 0f,
                10.dp, 5.dp
            )
        Box(
            Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The outer 15dp padding leaves a margin around the bubble that the close icon
            // overlaps near the bubble's corner, since the icon sits 7dp in and is 16dp wide.
            Box(
                Modifier
                    .padding(15.dp)
                    .drawBubble(
                        bubbleState,
                        color = Color.White,
                        borderStroke = BorderStroke(0.5.dp, Color(0xFFCCCCCC))
                    )
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(R.string.ai_extension_tip),
                    color = Color(0xCC0F172A),
                    fontSize = 12.sp
                )
            }
            // Declared after the bubble, so it is drawn on top of it.
            AsyncImage(
                model = com.ralbenex.commont.R.drawable.ic_bubble_cross,
                contentDescription = null,
                modifier = Modifier
                    .padding(7.dp)
                    .align(if (isTop) Alignment.BottomEnd else Alignment.TopEnd)
                    .clickable(
                        onClick = onClose
                    )
                    .size(16.dp)
            )
        }
    }

}
