package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 工具数据
 */
data class ToolData(
    val tag: Int,
    @StringRes val textRes: Int,
    @DrawableRes val iconRes: Int = 0
) {
}
