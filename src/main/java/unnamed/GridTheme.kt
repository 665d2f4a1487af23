/*
 * Style values for drawing a grid's outer border and inner split lines, each with its own color,
 * width, shadow color and shadow width offset. The defaults give white lines with gray shadows and
 * three split lines.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class GridTheme(
    // 边框颜色
    val borderColor : Color = Color.White,
    // 边框宽度
    val borderWidth : Dp = 2.dp,
    // 边框阴影颜色
    val borderShadowColor : Color = Color.Gray,
    // 边框阴影宽度补偿
    val borderShadowWidthOffset: Float = 1f,

    // 分割线颜色
    val splitLineColor : Color = Color.White,
    // 分割线宽度
    val splitLineWidth : Dp = 1.5f.dp,
    // 分割线阴影颜色
    val splitLineShadowColor : Color = Color.Gray,
    // 分割线阴影宽度补偿
    val splitLineShadowWidthOffset: Float = 1f,
    // 分割线数量
    val splitLineCount : Int = 3,
)
