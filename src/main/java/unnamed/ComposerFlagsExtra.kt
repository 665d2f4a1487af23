package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A tool entry of a bottom or side menu: its icon and its label. */
open class ComposerFlagsExtra(
    @DrawableRes val iconResId: Int,
    @StringRes val labelResId: Int,
)
