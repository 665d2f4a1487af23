package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

/**
 * 徽标项实体类。
 * 定义徽标的基本结构和逻辑。
 * @param tagId 标识。
 * @param category 所属分类。
 * @param title 用于展示的徽标名称。
 * @param activeColor 激活状态的颜色。
 * @param inactiveColor 未激活状态的颜色。
 * @param enabled 是否启用。默认为false。
 * @param description 徽标的描述。默认与title相同。
 * @param iconResId 徽标的图标资源ID。默认为ic_tag_new。
 * @param clickable 是否可点击。默认为true。
 * @param lastUsed 角标（iconResId）在效果图标角上显示的尺寸，默认 12dp × 12dp。
 */
open class BadgeItem(
    val tagId: Int,
    val category: Int,
    val title: String,
    val activeColor: Color,
    val inactiveColor: Color = Color(0xCC0F172A),
    var enabled: Boolean = false,
    val description: String = title,
    val iconResId: Int = R.drawable.ic_tag_new,
    val clickable: Boolean = true,
    val lastUsed: DpSize = DpSize(12.dp, 12.dp)
) {

    // 索引位置
    open var position: Int = 0

    /**
     * 徽标状态：
     * - 1: 默认状态
     * - 2: 待定状态
     * - 3: 已完全选中
     * */
    var state by mutableIntStateOf(1)

    // 新标记状态，首次访问时初始化
    val checkedState by lazy { mutableStateOf(enabled && AiConfig.SettingsStore.isNewFlagEnabled(tagId)) }

    // 清除新标记
    open fun clearNewBadge() {
        // Only an enabled, clickable badge still flagged new is cleared. The seen mark is saved to
        // the settings store, so isTagNew stays false for this tag afterwards.
        if (enabled && clickable && checkedState.value) {
            checkedState.value = false
            AiConfig.SettingsStore.markNewFlagShown(tagId)
        }
    }

    @Stable
    open fun isSameType(type: Int): Boolean {
        return this.tagId == type
    }

    open fun badgeId(): Int = tagId

    // 复制并替换标题、描述和分类
    open fun copyWith(title: String, description: String, category: Int): BadgeItem {
        // lastUsed is passed, so the copy keeps the same badge size. Position, state and the
        // new mark are not copied, so the copy starts at position 0 and state 1.
        return BadgeItem(
            tagId = tagId,
            category = category,
            title = title,
            activeColor = activeColor,
            inactiveColor = inactiveColor,
            enabled = enabled,
            description = description,
            iconResId = iconResId,
            clickable = clickable,
            lastUsed = lastUsed,
        )
    }

    fun isFullySelected() = state == 3

    fun setFullySelected(fullySelected: Boolean) {
        // Clearing resets to the default state 1, which also drops a pending state 2.
        state = if (fullySelected) 3 else 1
    }

    fun isPending() = state == 2

    fun setPending(pending: Boolean) {
        state = if (pending) 2 else 1
    }

    @Stable
    fun tintFor(isMainRed: Boolean): ColorFilter? {
        // Null means no filter, so the icon keeps its own colors.
        return if (isMainRed) ColorFilter.tint(activeColor) else null
    }

    @Stable
    open fun colorFor(isMainRed: Boolean): Color {
        return if (isMainRed) activeColor else inactiveColor
    }

    /**
     * 判断徽标是否激活。
     * @return 未启用时返回false；不可点击时返回true；否则返回checkedState的值。
     */
    open fun isActive(): Boolean {
        if (!this.enabled) return false
        if (!this.clickable) return true
        return checkedState.value
    }


    open fun onIndexChanged(index: Int) {

    }

}
