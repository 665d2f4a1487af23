/*
 * Draws a selectable tile for an AspectRatio: a small outlined box shaped to that ratio, with the
 * ratio's text label below it. ProportionItem picks a highlight colour when the tile is selected
 * and turns off clicks on the selected tile. It sizes the box through proportionModifier, which
 * fills the longer side of a 20 dp square and lets aspectRatio derive the other side.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProportionItem(
    modifier: Modifier = Modifier,
    ratio: AspectRatio,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected tiles draw both the outline and the label in the highlight colour; unselected tiles
    // use a translucent dark colour.
    val contentColor = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    // Clicks are disabled while the tile is selected, so tapping the current choice never calls
    // onClick again.
    Column(
        modifier = modifier
            .background(
                color = Color(0xFFEEEEEE),
                shape = RoundedCornerShape(6.dp)
            )
            .clickable(enabled = !selected, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 20 dp size is only the bounding square; proportionModifier shrinks one side inside
        // it, and the border follows the resulting shape.
        Spacer(
            modifier = Modifier
                .padding(top = 5.dp)
                .size(20.dp)
                .proportionModifier(ratio)
                .border(
                    width = 2.dp,
                    color = contentColor,
                    shape = RoundedCornerShape(2.dp)
                )
        )
        Text(
            text = ratio.toString(),
            color = contentColor,
            fontSize = 11.sp
        )
    }
}

/**
 * When width is greater than height the box fills the available width and wraps its height.
 * Otherwise, including equal sides, it fills the height. aspectRatio(ratio.ratio) then sets the
 * remaining side. For example, width 16 and height 9 take the first branch and span the full 20 dp
 * width.
 */
@Stable
fun Modifier.proportionModifier(ratio: AspectRatio): Modifier =
    if (ratio.width > ratio.height) {
        fillMaxWidth().wrapContentHeight()
    } else {
        fillMaxHeight().wrapContentWidth()
    }.aspectRatio(ratio.ratio)
