package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One level of the thin tool's level row: its level number, icon, title and whether it wears the
 * VIP badge. The freeze guide finds its items by level (itemType).
 */
data class GuideListItem(
    val level: Int,
    @DrawableRes val iconRes: Int,
    @StringRes val title: Int,
    val isVip: Boolean,
) {
    fun itemType(): Int = level
}
