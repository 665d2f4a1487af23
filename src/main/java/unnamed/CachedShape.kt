/*
 * Delegates outline creation to a wrapped Shape and keeps only the most recent result, together
 * with the three inputs that produced it. Any change in those inputs replaces the whole cache.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

// Reuses the last outline while size, direction and density stay the same
class CachedShape(private val shape: Shape) : Shape {
    private var cachedOutline: Outline? = null
    private var cachedSize: Size? = null
    private var cachedDirection: LayoutDirection? = null
    private var cachedDensity: Density? = null

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        cachedOutline?.let {
            // The inputs are compared with ==, so they must be equal by equals, not only the same
            // object, for the stored outline to be returned.
            if (cachedSize == size && cachedDirection == layoutDirection && cachedDensity == density) {
                return it
            }
        }
        return shape.createOutline(size, layoutDirection, density).also {
            // All four fields are written together after each miss, so they always describe the
            // same call.
            cachedOutline = it
            cachedSize = size
            cachedDirection = layoutDirection
            cachedDensity = density
        }
    }
}
