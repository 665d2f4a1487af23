package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * 顶栏配置
 */
data class TopBarConfig(
    // 外层背景修饰符
    val backgroundModifier: Modifier,
    // 外层padding修饰符
    val columnPaddingModifier: Modifier,
    // 内层padding修饰符
    val contentPaddingModifier: Modifier,
    // 是否横屏
    val isLandscape: Boolean,
    // 是否显示分割线
    val showDivider: Boolean,
    // 圆形半径
    val circleRadius: Dp,
    // 内容padding
    val contentPadding: Dp
)
