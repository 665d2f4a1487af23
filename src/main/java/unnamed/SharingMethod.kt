package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable

/**
 * One share target in the export row: its type, label and icon.
 */
@Immutable
data class SharingMethod(
    val type: Int,
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int
)
