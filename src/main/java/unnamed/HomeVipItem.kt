package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One entry of the VIP home carousel: its picture and its title. */
data class HomeVipItem(
    @DrawableRes val imgRes: Int,
    @StringRes val titleRes: Int
)
