package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Where a beauty panel stands, kept across compositions: the selected item, its group (the tab
 * row), the first visible positions of the item list and the group row (negative: none saved),
 * and a counter whose rise above zero asks the panel to re-read values and markers.
 */
class BeautyPanelState {
    var selectedIndex by mutableIntStateOf(0)
    var selectedGroupIndex by mutableIntStateOf(0)
    var itemScrollIndex by mutableIntStateOf(-1)
    var groupScrollIndex by mutableIntStateOf(-1)
    var vipQualifiedCount by mutableIntStateOf(0)
}
