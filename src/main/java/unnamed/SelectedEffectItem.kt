package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Stable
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
    description = inner.description,
    iconUrl = inner.iconUrl,
    isNew = inner.isNew,
    isEnabled = inner.isEnabled,
    extra = inner.extra
) {
    /** position 固定为 2 */
    override val position: Int = 2

    /**
     * pendingId is -1 unless the last onIndexChanged received selectedIndex. If selectedIndex is
     * -1, this always falls back to inner.id.
     */
    override val id: Int
        get() = if (pendingId != -1) pendingId else inner.id

    /** 代理 inner 的取色 */
    @Stable
    override fun colorFor(isSelected: Boolean): Long = inner.colorFor(isSelected)

    private var pendingId: Int = -1

    override val isActive: Boolean
        get() = inner.isActive

    override fun reset() {
        inner.reset()
    }

    override fun isSameType(id: Int): Boolean {
        // 先委派 inner；id 与 selectedIndex 相同时也视为同类
        return inner.isSameType(id) || id == selectedIndex
    }

    /**
     * A matching index is not forwarded to inner. Any other index clears pendingId and is
     * forwarded.
     */
    override fun onIndexChanged(index: Int) {
        if (index == selectedIndex) {
            pendingId = index
        } else {
            pendingId = -1
            inner.onIndexChanged(index)
        }
    }

    /**
     * The copy keeps selectedIndex and iconRes, but its pendingId restarts at -1.
     */
    override fun copyWith(tagId: String, category: String, title: Int): BadgeItem {
        return SelectedEffectItem(inner.copyWith(tagId, category, title), selectedIndex, iconRes)
    }
}
