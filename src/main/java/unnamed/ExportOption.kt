package unnamed

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

/** One choice of the video save bar: its type (reported on click), icon, label and text colour. */
data class ExportOption(
    val type: Int,
    val icon: Int,
    @StringRes val labelRes: Int,
    val textColor: Color,
)
