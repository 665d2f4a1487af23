package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A tool button of the background page: its icons, title and the BackgroundState mode it switches to. */
data class BackgroundToolItem(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val mode: Int,
    @DrawableRes val selectedIconRes: Int = iconRes
)
