/*
 * Holds the sizes, text style and colors an angle step slider is drawn with. Every field has a
 * default, so callers set only what they change, by named arguments or copy().
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class AngleStepSliderStyle(
    val height: Dp = 57.dp,
    val textTopPadding: Dp = 10.dp,
    val numberTextStyle: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
    ),
    val textDefaultColor: Color = Color(0x800F172A),
    val textSelectedColor: Color = TelsaTecColors.instance.textColor,
    val scaleColor: Color = Color(0x330F172A),
    val scaleWidth: Dp = 1.dp,
    val smallScaleHeight: Dp = 8.dp,
    val bigScaleHeight: Dp = 14.dp,
    val indicatorColor: Color = TelsaTecColors.instance.primaryColor,
    val indicatorWidth: Dp = 2.dp,
    val indicatorHeight: Dp = 18.dp,
)
