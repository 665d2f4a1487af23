package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Where the camera's filter picker stands, kept across compositions: the chosen filter, its group,
 * the first visible positions of the filter list and the group row (negative: not set yet), and the
 * selected group tab.
 */
class FilterPickerState {
    var filterIndex by mutableIntStateOf(-1)
    var groupIndex by mutableIntStateOf(-1)
    var itemIndex by mutableIntStateOf(-1)
    var scrollIndex by mutableIntStateOf(-1)
    var selectedIndex by mutableIntStateOf(0)

    /** A tapped filter becomes the chosen one. */
    fun setTappedIndex(index: Int) {
        filterIndex = index
    }

    /** The group row follows the emitted group index. */
    fun updateIndex(index: Int) {
        selectedIndex = index
    }
}
