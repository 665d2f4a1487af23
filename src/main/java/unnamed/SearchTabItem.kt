package unnamed

import androidx.annotation.StringRes

/** A tab of the search page: functions (type 0) or materials (type 1). */
data class SearchTabItem(val type: Int, @StringRes val title: Int) : SegmentItem {
    override fun titleRes(): Int = title
}
