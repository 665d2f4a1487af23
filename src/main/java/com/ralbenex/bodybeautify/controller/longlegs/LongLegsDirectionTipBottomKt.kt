/*
 * Shows a short text tip in a non-focusable popup below an anchor, on a bubble background with a
 * close button in its corner. The text width is capped at a fraction of the window width. The
 * bubble modifier sits between the outer 15dp paddings and the inner paddings, which matches the
 * sizes that LongLegsBottomTipPopupPositionProvider subtracts. Back presses and outside taps are
 * disabled by the provider's properties, so the close button is the visible way to call onDismiss.
 */
package com.ralbenex.bodybeautify.controller.longlegs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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

@Composable
fun LongLegsDirectionTipBottom(text:String,
                               widthValuePercent:Float,
                               xyBubbleOffset:DpOffset = DpOffset.Zero,
                               onDismiss:()->Unit

) {

    // Window container width, in pixels.
    val windowWidth = LocalWindowInfo.current.containerSize.width

    val density = LocalDensity.current

    // A fraction of the window width; for example, 1080 px at density 3 with 0.5 gives 180dp.
    val maxSupportedWidth = with(density){
        windowWidth.toDp() * widthValuePercent
    }

    // The provider is rebuilt only when density or the offset changes, so its drawable persists
    // across recompositions.
    val  bottomTipsPopupPositionProvider =  remember(density,xyBubbleOffset){
        LongLegsBottomTipPopupPositionProvider(xyBubbleOffset,density)
    }

    Popup(popupPositionProvider = bottomTipsPopupPositionProvider,
        properties = bottomTipsPopupPositionProvider.popupProperties,
        onDismissRequest = onDismiss){

        // layout + draw

        Box(contentAlignment = Alignment.TopStart) {



            // Modifier order matters: the outer padding leaves room for the close button, and the
            // inner paddings leave 5dp for the arrow plus the text margins.
            Box(
                modifier = Modifier
                    .padding(PaddingValues(start = 15.dp,end = 15.dp, bottom = 15.dp))
                    .then(bottomTipsPopupPositionProvider.bubble)
                    .padding(PaddingValues(top = 5.dp))
                    .padding(horizontal = 15.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart){
                Text(text = text, modifier = Modifier
                    .widthIn(max = maxSupportedWidth)
                    .align(Alignment.Center), color = Color(0xCC0F172A), fontSize = 12.sp, textAlign = TextAlign.Center)
            }

            // 叉叉按钮
            AsyncImage(model = R.drawable.ic_bubble_cross,contentDescription = null, modifier = Modifier
                .align(Alignment.BottomEnd)
                .clickable {
                    // This is the only dismissal path, because the popup properties disable back
                    // press and outside clicks.
                    onDismiss()
                }
                .padding(7.dp)
                .size(16.dp))





        }
    }

}
