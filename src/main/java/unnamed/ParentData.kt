package unnamed

import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

/**
 * What a child of the puzzle layout carries as its parent data: given the size left for the cells
 * and the whole container's size, it answers the rect it takes inside the cell area.
 */
interface ParentData {
    fun computeRect(bundleSize: IntSize, containerSize: IntSize): IntRect
}
