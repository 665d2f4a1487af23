/*
 * Keeps the bounding box of one attached layout, measured in the parent layout's coordinate space,
 * together with a tag and a set of keys, and answers whether an offset falls inside that box.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

class ParentLayoutTracker {
    /**
     * Must be set before updateAttached is called with non-null coordinates, because the bounds
     * are computed from it.
     */
    lateinit var parentLayoutCoordinates: LayoutCoordinates
    var tag: Any? = null
    var attachedCoordinates: LayoutCoordinates? = null
    var bounds = Rect.Zero
    val visibleKeys = mutableSetOf<Long>()

    fun hasNonEmptyBounds(): Boolean = !bounds.isEmpty

    fun containsOffset(offsetInRoot: Offset): Boolean = bounds.contains(offsetInRoot)

    fun reset() {
        tag = null
        updateAttached(null)
    }

    fun updateAttached(coordinates: LayoutCoordinates?) {
        attachedCoordinates = coordinates
        bounds = if (coordinates == null) {
            Rect.Zero
        } else {
            parentLayoutCoordinates.localBoundingBoxOf(coordinates)
        }
        // Any change of the attached layout, detach included, empties visibleKeys.
        visibleKeys.clear()
    }

    fun attach(coordinates: LayoutCoordinates?, newTag: Any?) {
        updateAttached(coordinates)
        tag = newTag
    }
}
