package unnamed

import androidx.annotation.StringRes

/** One face-adjustment category tab: its id and label string. */
data class FaceAdjustmentItem(
    val id: Int,
    @StringRes val labelRes: Int
)
