/*
 * Wraps another BadgeItem and copies its constructor values. It forwards colour, active state,
 * badge clearing and type checks to inner, and pins position to 2. onIndexChanged intercepts the
 * index equal to selectedIndex and keeps it in pendingId, which badgeId then returns; any other
 * index clears pendingId and goes on to inner.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import com.ralbenex.photoeraser.R

/**
 * 包装另一个 [BadgeItem]，附带选中索引 [selectedIndex] 与图标资源 [iconRes]，
 * 其余行为委派给 [inner]。
 */
class SelectedEffectItem(
    val inner: BadgeItem,
    val selectedIndex: Int,
    @DrawableRes val iconRes: Int = R.drawable.ic_super_resolution_effect_unselected
) : BadgeItem(
    tagId = inner.tagId,
    category = inner.category,
    title = inner.title,
    activeColor = inner.activeColor,
    inactiveColor = inner.inactiveColor,
    enabled = inner.enabled,
    description = inner.description,
    iconResId = inner.iconResId,
    clickable = inner.clickable
) {
    /** position 固定为 2 */
    override var position: Int
        get() = 2
        set(value) {}

    /**
     * pendingId is -1 unless the last onIndexChanged received selectedIndex. If selectedIndex is
     * -1, this always falls back to inner's badgeId().
     */
    override fun badgeId(): Int = if (pendingId != -1) pendingId else inner.badgeId()

    /** 代理 inner 的取色 */
    @Stable
    override fun colorFor(isMainRed: Boolean): Color = inner.colorFor(isMainRed)

    /**
     * For example, with selectedIndex 5: onIndexChanged(5) sets this to 5 and inner hears nothing,
     * while onIndexChanged(3) resets it to -1 and passes 3 to inner.
     */
    private var pendingId: Int = -1

    override fun isActive(): Boolean = inner.isActive()

    override fun clearNewBadge() {
        inner.clearNewBadge()
    }

    override fun isSameType(id: Int): Boolean {
        // 先委派 inner；id 与 selectedIndex 相同时也视为同类
        return inner.isSameType(id) || id == selectedIndex
    }

    override fun onIndexChanged(index: Int) {
        if (index == selectedIndex) {
            pendingId = index
        } else {
            pendingId = -1
            inner.onIndexChanged(index)
        }
    }

    /**
     * The new wrapper keeps selectedIndex and iconRes, but its pendingId starts again at -1.
     */
    override fun copyWith(title: String, description: String, category: Int): BadgeItem {
        return SelectedEffectItem(inner.copyWith(title, description, category), selectedIndex, iconRes)
    }
}
