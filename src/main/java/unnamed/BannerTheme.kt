package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * Only the button shape and colors have defaults. The content color default is read from
 * TelsaTecColors.instance each time a theme is constructed.
 */
data class BannerTheme(
    val height: Dp, // 控件高度
    val contentPadding: PaddingValues, // 内容内边距
    val vipIconSize: Dp, // VIP图标大小
    val textIconSpacing: Dp, // 文本和图标之间间距
    val backgroundBrush: Brush, // 背景画刷
    val descTextStyle: TextStyle, // 描述文字样式
    val buttonTextStyle: TextStyle, // 按钮文字样式
    val buttonContentPadding: PaddingValues, // 按钮内边距
    val buttonShape: Shape = CircleShape, // 按钮形状
    val buttonContainerColor: Color = Color.White, // 按钮背景色
    val buttonContentColor: Color = TelsaTecColors.instance.primaryColor // 按钮内容色
)
