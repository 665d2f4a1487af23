/*
 * Holds a tab's left edge, width and content width, deriving the right edge as left plus width:
 * left 16.dp and width 80.dp give right 96.dp.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * 标签位置信息类
 *
 * 用于记录标签在屏幕上的位置和尺寸信息
 *
 * @property left 标签左侧边界的位置
 * @property width 标签总宽度
 * @property contentWidth 标签内容区域的宽度
 */
@Immutable
class TabPosition(val left: Dp, val width: Dp, val contentWidth: Dp) {
    /**
     * 标签右侧边界的位置
     */
    val right: Dp
        get() = left + width

    /**
     * Equality compares the three stored values; right follows from them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is TabPosition)
            return false

        if (left != other.left)
            return false

        if (width != other.width)
            return false

        if (contentWidth != other.contentWidth)
            return false

        return true
    }

    /**
     * Combines the same three values as equals, so equal positions hash alike.
     */
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + contentWidth.hashCode()
        return result
    }

    override fun toString(): String {
        return "TabPosition(left=$left, right=$right, width=$width, contentWidth=$contentWidth)"
    }
}
