/*
 * Wraps another Shape and reuses its last Outline when createOutline is called again with an equal
 * size, layout direction and density. Otherwise it asks the delegate and stores the new outline
 * and inputs.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class CachedOutlineShape(val delegate: Shape): Shape {
    private var cachedOutline : Outline? = null
    private var cachedSize : Size? = null
    private var cachedLayoutDirection : LayoutDirection? = null
    private var cachedDensity: Density? =  null

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        var outline = cachedOutline
        // A null cachedOutline means nothing is stored yet, so the first call always reaches the
        // delegate.
        if (outline != null && cachedSize == size && cachedLayoutDirection == layoutDirection && cachedDensity == density) {
            return outline
        }

        outline = delegate.createOutline(size, layoutDirection, density)
        cachedOutline = outline
        cachedSize = size
        cachedLayoutDirection = layoutDirection
        cachedDensity = density

        return outline
    }


}
