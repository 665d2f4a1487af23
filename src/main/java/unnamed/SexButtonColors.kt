package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Color takes red, green, blue, then optional alpha; 0x26 alpha makes the shadow mostly
 * transparent.
 */
data class SexButtonColors(

    // 未选中的阴影颜色
    val shadowColor: Color = Color(0x33, 0x33, 0x33, 0x26),

    // 性别选中背景颜色 男 - 开始颜色
    val manSelectStartColor: Color = Color(0x20, 0xB2, 0xFF),

    // 性别选中背景颜色 男 - 结束颜色
    val manSelectEndColor: Color = Color(0x44, 0x2C, 0xFF),

    // 性别选中背景颜色 女 - 开始颜色
    val womanSelectStartColor: Color = Color(0xFF, 0x78, 0x78),

    // 性别选中背景颜色 女 - 结束颜色
    val womanSelectEndColor: Color = Color(0xFF, 0x2A, 0xD0),
) {
    /**
     * false selects the woman colors.
     */
    fun selectStartColor(isMan: Boolean) = if (isMan) manSelectStartColor else womanSelectStartColor

    fun selectEndColor(isMan: Boolean) = if (isMan) manSelectEndColor else womanSelectEndColor
}
