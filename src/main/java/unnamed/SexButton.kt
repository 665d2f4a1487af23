/*
 * Draws round, icon-filled gender buttons and stacks two of them into a vertical selector.
 * ManButton and WomanButton derive the icon, fill brush and border colour from the selection flag
 * and pass them to the shared SexButton. SexSelector reports true for the man button and false for
 * the woman button, and the caller owns the selection state.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.body.R

@Composable
fun ManButton(
    modifier: Modifier,
    isSelected: Boolean,
    size: Dp = 32.dp,
    onClick: () -> Unit
) {

    // The selected flag picks both the icon and the fill: a blue vertical gradient when selected,
    // plain white otherwise.
    val iconResId = if (isSelected) R.drawable.ic_man_selected else R.drawable.ic_man_unselected
    val brush = if(isSelected) Brush.verticalGradient(
        listOf(
            Color(0xFF3EB2FF),
            Color(0xFF442CFF)
        )
    ) else SolidColor(Color.White)
    // Unselected buttons get a translucent grey outline instead of the blue one.
    val borderColor = if(isSelected) Color(0xFF3F9CFF) else Color(0x26333333)


    // Passing !isSelected as enable makes a selected button ignore clicks, so only the other
    // option can change the selection; Color.Unspecified leaves the icon untinted.
    SexButton(
        modifier,
        iconResId,
        Color.Unspecified,
        !isSelected,
        borderColor,
        brush,
        size,
        onClick
    )
}

@Composable
fun WomanButton(
    modifier: Modifier,
    isSelected: Boolean,
    size: Dp = 32.dp,
    onClick: () -> Unit
) {

    val iconResId = if (isSelected) R.drawable.ic_woman_selected else R.drawable.ic_woman_unselected
    val brush = if(isSelected) Brush.verticalGradient(
        listOf(
            Color(0xFFFF7878),
            Color(0xFFFF2AD0)
        )
    ) else SolidColor(Color.White)
    val borderColor = if(isSelected) Color(0xFFFF47AF) else Color(0x26333333)


    SexButton(
        modifier,
        iconResId,
        Color.Unspecified,
        !isSelected,
        borderColor,
        brush,
        size,
        onClick
    )
}

@Composable
fun SexButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconResId: Int,
    tint: Color,
    enable: Boolean,
    borderColor: Color,
    brush: Brush,
    size: Dp = 32.dp,
    onClick: () -> Unit
) {
    // A fixed 2.dp border and 4.dp padding are handed to borderClipped with the circular shape and
    // the given brush.
    val border = 2.dp
    val borderPadding = 4.dp
    val shape = CircleShape



    Box(
        modifier = modifier
            .wrapContentSize()
            .size(size)
            .run {
                // run lets the borderClipped extension apply to the modifier chain built so far.
                borderClipped(
                    borderPadding,
                    0.dp,
                    border,
                    borderColor,
                    brush,
                    shape
                )
            }
            .clickable(
                enabled = enable,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon takes half the button size, for example 16.dp for the default 32.dp, and is
        // tinted only when the tint is not Color.Unspecified.
        Image(
            painter = painterResource(id = iconResId),
            contentDescription = null,
            modifier = Modifier.size(size / 2f),
            colorFilter = if(tint != Color.Unspecified) ColorFilter.tint(tint) else null
        )
    }
}

@Composable
fun SexSelector(
    modifier: Modifier,
    isMan: Boolean,
    onSelected: (Boolean)->Unit
) {
    // SpaceBetween pushes the two buttons to the top and bottom when the column is taller than
    // they are.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The man button is highlighted when isMan is true and the woman button when it is false,
        // so exactly one is highlighted.
        ManButton(Modifier, isMan){
            onSelected(true)
        }
        WomanButton(Modifier, !isMan){
            onSelected(false)
        }
    }
}



@Preview(name = "SexSelector", showBackground = true, showSystemUi = true, wallpaper = 0)
@Composable
fun SexSelectorPreview() {
    // The preview holds its own state, so clicking in interactive preview flips the selection.
    var isMan by remember {
        mutableStateOf(false)
    }
    SexSelector(
        Modifier
            .padding(20.dp)
            .sizeIn(minWidth = 40.dp, minHeight = 100.dp),
        isMan
    ){
        isMan = it
    }
}
