package unnamed

import androidx.annotation.StringRes

/** One choice of a segmented text-button row, shown by its title. */
interface SegmentItem {
    @StringRes
    fun titleRes(): Int
}
