package unnamed

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The swatches of a colour selector panel: the given colours first, then the recent colours, and
 * which swatch is selected. A colour picked from the list goes to the front of the recent colours,
 * which keep their length (the oldest drops out).
 */
class ColorSelectorState2(
    selectedIndex: Int,
    private val colors: IntArray,
    private val recentColors: SnapshotStateList<Int>,
) {
    private val selected = mutableIntStateOf(selectedIndex)

    fun count(): Int = colors.size + recentColors.size

    fun colorAt(index: Int): Int =
        if (index < colors.size) colors[index] else recentColors[index - colors.size]

    fun selectedIndex(): Int = selected.intValue

    fun updateSelectedIndex(index: Int) {
        selected.intValue = index
    }

    fun addRecentColor(color: Int) {
        if (recentColors.isNotEmpty()) recentColors.removeAt(recentColors.lastIndex)
        recentColors.add(0, color)
    }
}
