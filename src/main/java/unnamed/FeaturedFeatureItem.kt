/*
 * Holds string and drawable resource ids for a featured entry, plus its type and
 * guideHighlightArea.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class FeaturedFeatureItem(
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val backgroundRes: Int,
    val type: String,
    val guideHighlightArea: Int,
)
