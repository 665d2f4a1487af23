/*
 * Draws a horizontal row of text buttons, one per SegmentItem, each showing its string-resource
 * title above a small pill-shaped indicator bar. SegmentedTextButtonRow walks the list by index
 * and wraps the caller's two-argument isSelected and onClick lambdas. Each button therefore gets a
 * no-argument form bound to its own index and item. SegmentedTextButton calls its selection lambda
 * while composing and derives the label color, font weight and indicator color from the result.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SegmentedTextButton(
    modifier: Modifier = Modifier,
    item: SegmentItem,
    isSelected: () -> Boolean,
    onClick: () -> Unit
) {
    // Same dark slate as the selected label, but with an alpha byte of 0x80, so unselected labels
    // are drawn at about half opacity.
    val unselectedColor = Color(0x800F172A)
    val indicator: Color
    val weight: FontWeight?
    val fontColor: Color
    // isSelected is called once per composition, and the three style values stay fixed for that
    // pass.
    if (isSelected()) {
        fontColor = Color(0xFF0F172A)
        indicator = TelsaTecColors.instance.primaryColor
        weight = FontWeight.SemiBold
    } else {
        fontColor = unselectedColor
        indicator = Color.Transparent
        // A null weight leaves Text on its default font weight instead of forcing a specific one
        // on unselected labels.
        weight = null
    }

    TextButton(
        onClick = onClick,
        modifier = modifier.requiredWidthIn(min = 30.dp),
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(item.titleRes()),
                    color = fontColor,
                    fontSize = 16.sp,
                    fontWeight = weight,
                    lineHeight = 20.sp
                )
                // Selection indicator below the label
                Spacer(
                    Modifier
                        .padding(top = 4.dp)
                        .height(4.dp)
                        .width(30.dp)
                        .background(indicator, CircleShape)
                )
            }
        }
    )
}

@Composable
fun <T : SegmentItem> SegmentedTextButtonRow(
    modifier: Modifier = Modifier,
    list: List<T>,
    isSelected: (Int, T) -> Boolean,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.SpaceAround,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    onClick: (Int, T) -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment
    ) {
        // Looping over indices rather than items lets both callbacks receive the item's position
        // along with the item itself.
        for (itemIndex in list.indices) {
            val item = list[itemIndex]
            // A fresh Modifier is passed here, so the caller's modifier styles only the Row and
            // never the individual buttons.
            SegmentedTextButton(
                Modifier,
                item,
                isSelected = { isSelected(itemIndex, item) },
                onClick = { onClick(itemIndex, item) }
            )
        }
    }
}
