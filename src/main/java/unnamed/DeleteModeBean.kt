/*
 * Describes one delete mode: its title and icon resource ids, and its colors and color filters for
 * the normal, selected and disabled states. It also carries a red-point flag held in Compose
 * state, so reading it during composition recomposes when it changes. The red point starts visible
 * only when needShowRedPoint is true and TipPreferences reports that the tip keyed by
 * "DeleteModeBean" plus the mode number should show. clearSelection hides the point and disables
 * that tip, so it stays hidden on later loads.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

@Stable
data class DeleteModeBean(

    val mode:Int,
    /*
    * 字符资源id
    * */
    val title: Int,
    /*
    * 图标资源id
    * */
    val icon: Int,
    /*
    * 选中的图标资源id
    * */
    val selectIcon: Int = icon,
    /*
    * 图标颜色
    * */
    val color: Color = Color(0xCC0F172A),
    /*
    * 选中的图标颜色
    * */
    val selectColor: Color = Color(0xFF3D73FF),
    /*
    * 图标颜色滤镜
    * */
    val colorFilter: ColorFilter? = null,
    /*
    * 选中的图标颜色滤镜
    * */
    val selectColorFilter: ColorFilter? = null,
    /*
    * 禁用的图标颜色
    * */
    val disabledColor: Color = Color.Unspecified,
    /*
    * 禁用的图标颜色滤镜
    * */
    val disabledColorFilter: ColorFilter = ColorFilter.tint(Color.Gray),
    //是否需要显示红点
    val needShowRedPoint: Boolean = false,

    ) {
    //用于记录是否已显示过
    private val needShowState = mutableStateOf(needShowRedPoint && TipPreferences.shouldShowTip("DeleteModeBean$mode"))

    //只对需要红点的模式生效
    var isSelected: Boolean
        set(value) {
            // Writes go straight to the Compose state and do not touch TipPreferences, so a point
            // hidden this way returns the next time the bean is built.
            needShowState.value = value
        }
        get() {
            return needShowState.value
        }

    // 去掉红点
    fun clearSelection() {
        // The preference is disabled only when the point is visible, so repeated calls leave
        // TipPreferences alone.
        if (isSelected) {
            isSelected = false
            TipPreferences.disableTip("DeleteModeBean$mode")
        }
    }

    fun getColorFor(enabled: Boolean, selected: Boolean): Color = when {
        // A disabled item uses disabledColor only when one was given; with the default
        // Color.Unspecified it falls through to the selected or normal color.
        enabled.not() && disabledColor != Color.Unspecified -> disabledColor
        selected -> selectColor
        else -> color
    }

    fun getColorFilterFor(enabled: Boolean, selected: Boolean): ColorFilter? = when {
        // Unlike the color, a disabled item always gets this filter, because it defaults to a gray
        // tint rather than an unset value.
        enabled.not() -> disabledColorFilter
        selected-> selectColorFilter
        else -> colorFilter
    }
}
