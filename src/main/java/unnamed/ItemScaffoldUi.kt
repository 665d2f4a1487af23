/*
 * Renders a selectable tile: a card with fixed proportions, framed through solidBorder, with
 * caller content in the upper area and a centred label strip at the bottom. The same 8dp rounded
 * shape goes to the content lambda, so children can match the card's corners. Selection recolours
 * only the label strip. Disabling both dims the tile and stops clicks.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ItemScaffold(
    modifier: Modifier,
    selected: Boolean,
    enabled: Boolean = true,
    text: String,
    onClick: () -> Unit,
    content: @Composable BoxScope.(RoundedCornerShape) -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // Because the ratio passed to aspectRatio is below 1, the tile is always taller than it is
    // wide.
    Column(
        modifier = modifier
            .aspectRatio(0.7567568f)
            .solidBorder(
                4.dp,
                0.dp,
                1.dp,
                Color(0x0F000000),
                Color.White,
                shape,
                true,
            )
            .alpha(alpha = if (enabled) 1f else 0.5f)
            .clickable(
                enabled = enabled,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the content box all the height left after the 18dp label, so the
        // content area scales with the tile's size.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            content(shape)
        }
        // The selected background is applied before wrapContentSize, so it fills the whole 18dp
        // strip while the text is centred inside it. autoSize shrinks the text in steps from 10sp
        // down to 6sp when it would not fit.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
                .then(
                    if (selected) {
                        Modifier.background(TelsaTecColors.instance.primaryColor)
                    } else Modifier
                )
                .wrapContentSize(),
            text = text,
            color = (if (selected) Color.White else TelsaTecColors.instance.textColor),
            autoSize = TextAutoSize.StepBased(6.sp, 10.sp),
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
    }
}
