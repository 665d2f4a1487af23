package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One choice of the line-erase selectors: its label, its icon and the value stored in the
 * interaction source (the line style 0/1, or the line size -1/-2/-3).
 */
data class LineOption(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    val value: Int
)
