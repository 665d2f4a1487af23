package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One entry of a beauty list: the parameter key it sets, its title and icon resources, whether it
 * needs VIP, and whether it takes part in syncing and change checks.
 */
data class BeautyItem(
    val key: String,
    @param:StringRes val nameId: Int,
    @param:DrawableRes val imageId: Int,
    val isNeedVip: Boolean,
    val enabled: Boolean,
)
