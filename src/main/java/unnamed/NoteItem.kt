/*
 * Immutable description of one note: string and drawable resource ids, a numeric type and a route;
 * bannerRes may be null.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class NoteItem(
    @StringRes val titleRes: Int,
    @StringRes val contentRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val bannerRes: Int? = null,
    val type: Int,
    val route: String
)
