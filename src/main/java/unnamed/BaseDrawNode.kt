package unnamed

import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density

/**
 * One page of the guide overlay, drawn by GuidePageNode over the screen: it dims the screen
 * around the highlight areas of [state] and lays itself out again when the areas it follows
 * change.
 */
abstract class BaseDrawNode(val state: GuideState) {

    /** The highlight areas (GuideState's area bits) whose changes relayout and redraw this page. */
    abstract fun getLayerMask(): Int

    abstract fun drawOverlay(scope: ContentDrawScope)

    /** Lays the page out again; [area] holds the bits of the areas that changed. */
    abstract fun onLayoutChanged(density: Density, coordinates: LayoutCoordinates, area: Int)

    fun addInvalidateCallback(callback: (Int) -> Unit) {
        state.addAreaCallback(getLayerMask(), callback)
    }

    fun removeInvalidateCallback(callback: (Int) -> Unit) {
        state.removeAreaCallback(getLayerMask(), callback)
    }
}
