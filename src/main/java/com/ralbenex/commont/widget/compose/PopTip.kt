/*
 * Shows tooltip bubbles in a Compose Popup placed by a TipPopupPositionProvider. The text variants
 * wrap a styled Text and pass it to PopTip as its content. PopTip remembers the provider, pads the
 * bubble by placement, draws the provider's bubble background around the content and can overlay a
 * close icon. Both a popup dismiss request and a tap on that icon call onDismiss, so the caller
 * must stop composing the tip to hide it.
 */
package com.ralbenex.commont.widget.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import unnamed.PopPosition

/**
 * Passes every placement flag through unchanged; the text is centered at 12sp in a fixed dark
 * color.
 */
@Composable
fun PopTextTip(
    text: String,
    bubbleCentered: Boolean = false,
    showClose: Boolean,
    offset: DpOffset = DpOffset.Zero,
    isTriangleCenter: Boolean = false,
    position: PopPosition = PopPosition.TOP,
    onDismiss: () -> Unit
) {
    PopTip(
        {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xCC0F172A),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        },
        onDismiss = onDismiss,
        showClose = showClose,
        offset = offset,
        isTriangleCenter = isTriangleCenter,
        bubbleCentered =bubbleCentered,
        position = position
    )
}

/**
 * Shorthand that always shows the close icon and leaves bubbleCentered and isTriangleCenter false.
 */
@Composable
fun PopTextTip(
    text: String,
    offset: DpOffset = DpOffset.Zero,
    position: PopPosition = PopPosition.TOP,
    onDismiss: () -> Unit
) {
    PopTextTip(text, offset = offset, position = position, onDismiss = onDismiss, showClose = true)
}


@Composable
fun PopTextTipWithMaxWidth(
    text: String,
    widthFraction: Float,
    bubbleCentered: Boolean = false,
    showClose: Boolean = true,
    offset: DpOffset = DpOffset.Zero,
    isTriangleCenter: Boolean = false,
    position: PopPosition = PopPosition.TOP,
    onDismiss: () -> Unit
) {
    val localWindowInfo = LocalWindowInfo.current
    val localDensity = LocalDensity.current

    // containerSize is in pixels, so it is converted through the density before scaling. For
    // example, 1080px at density 3 gives 360dp, and widthFraction 0.8 caps the text at 288dp. The
    // fraction is not clamped, so 0 gives zero width.
    val pixels = localWindowInfo.containerSize.width//px
    val dp = with(localDensity) { pixels.toDp() }
    val dpWidthLimit = dp * widthFraction

    PopTip(
        {
            Text(
                text = text,
                modifier = Modifier
                    .widthIn(max = dpWidthLimit)
                    .align(Alignment.Center),
                color = Color(0xCC0F172A),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        },
        onDismiss = onDismiss,
        showClose = showClose,
        offset = offset,
        isTriangleCenter = isTriangleCenter,
        bubbleCentered =bubbleCentered,
        position = position
    )
}



@Composable
fun PopTip(
    content:@Composable BoxScope.() -> Unit,
    showClose: Boolean = true,
    offset: DpOffset = DpOffset.Zero,
    isTriangleCenter: Boolean = false,
    bubbleCentered:Boolean = false,
    position: PopPosition = PopPosition.TOP,
    onDismiss: () -> Unit
) {
    val density = LocalDensity.current
    // The provider is rebuilt only when one of these keys changes; content and showClose are not
    // keys because the provider never receives them.
    val tipPopupPositionProvider =
        remember(density, offset, isTriangleCenter, bubbleCentered, position) {
            TipPopupPositionProvider(
                offset = offset,
                density = density,
                clippingEnabled = isTriangleCenter || bubbleCentered,
                placement = position,
            )
        }

    Popup(
        popupPositionProvider = tipPopupPositionProvider,
        onDismissRequest = onDismiss,
        properties = tipPopupPositionProvider.getPopupProperties()
    ) {
        // The outer padding leaves no gap on the side facing the anchor: bottom for TOP, end for
        // LEFT. Because this when is exhaustive, a new PopPosition value will not compile until
        // both branches are extended.
        val padding = when (position) {
            PopPosition.TOP -> PaddingValues(start = 15.dp, top = 15.dp, end = 15.dp)
            PopPosition.LEFT -> PaddingValues(start = 15.dp, top = 15.dp, bottom = 15.dp)
        }

        // Adds 5dp inside the background on that same anchor-facing side.
        val padding2 = when (position) {
            PopPosition.TOP -> PaddingValues(bottom = 5.dp)
            PopPosition.LEFT -> PaddingValues(end = 5.dp)
        }

        // The outer Box lets the close icon sit over the bubble's top-end corner, inside the 15dp
        // outer margin.
        Box(contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier.padding(padding)
                    .then(tipPopupPositionProvider.bubbleBackground)
                    .padding(padding2)
                    .padding(vertical = 8.dp, horizontal = 15.dp),
                contentAlignment = Alignment.TopStart
            ) {
                content()
            }
            if (showClose) {
                // clickable comes before padding and size, so the touch area is 16dp plus 7dp on
                // each side, 30dp in total.
                AsyncImage(
                    model = R.drawable.ic_bubble_cross,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .clickable {
                            onDismiss()
                        }
                        .padding(7.dp)
                        .size(16.dp)
                )
            }
        }
    }
}
