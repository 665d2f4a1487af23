/*
 * Holds the modifiers, orientation and divider flags and sizes for a stacked header layout, as an
 * immutable value compared field by field.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * 功能：堆叠头配置
 */
data class StackHeadConfig2(

    /**
     * 背景修饰符
     */
    val backgroundModifier: Modifier,

    /**
     * 纵向列修饰符
     */
    val columnPaddingModifier: Modifier,

    /**
     * 内容内间距修饰符
     */
    val contentPaddingModifier: Modifier,

    /**
     * 是否横屏状态
     */
    val isLandscape: Boolean,

    /**
     * 是否显示分隔条
     */
    val showDivider: Boolean,

    /**
     * 圆半径
     */
    val circleRadius: Dp,

    /**
     * 内容内间距
     */
    val contentPadding: Dp
) {
    /**
     * The printed name is StackHeadConfig, not the class name, so log output shows that name along
     * with every field.
     */
    override fun toString(): String =
        "StackHeadConfig(backgroundModifier=$backgroundModifier, columnPaddingModifier=$columnPaddingModifier, contentPaddingModifier=$contentPaddingModifier, isLandscape=$isLandscape, showDivider=$showDivider, circleRadius=$circleRadius, contentPadding=$contentPadding)"
}
