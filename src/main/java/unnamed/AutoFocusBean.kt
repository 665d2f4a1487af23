package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable

/**
 * One focus shape choice: its type (-1 for none), label and the icons for normal and selected.
 */
@Immutable
data class AutoFocusBean(
    val type: Int,
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val selectedIconRes: Int
)
