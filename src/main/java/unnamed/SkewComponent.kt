/*
 * Defines a handle overlay that places itself over a component's top-right corner. It takes two
 * drawables, which the secondary constructor loads from resources. It accepts taps only on a
 * selected component and is drawn only while the component is unlocked. Attaching it locks the
 * component, so after attach hasDrawable returns false.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager

class SkewComponent(
    draw: Drawable?,
    draw1: Drawable?,
    size: IntSize,
    alignment: Alignment
) : DrawableOverlay(draw, draw1, size, alignment) {
    object CenterTopAlignment : Alignment {
        override fun align(
            size: IntSize,
            space: IntSize,
            layoutDirection: LayoutDirection
        ): IntOffset {
            // This centres the handle on the right edge, not horizontally. For example, a 40x40
            // handle in a 200x100 space lands at (180, -20).
            val centerX = space.width - (size.width / 2)
            val centerY = -size.height / 2
            return IntOffset(centerX, centerY)
        }

    }

    /**
     * getDrawable may yield null; the primary constructor takes nullable drawables.
     */
    constructor(context: Context, size: IntSize) : this(
        ContextCompat.getDrawable(context, R.drawable.ic_skew),
        ContextCompat.getDrawable(context, com.ralbenex.commont.R.drawable.ic_skew_select),
        size, CenterTopAlignment
    )

    override fun checkTap(
        component: Component,
        offset: Offset,
        componentSize: IntSize,
        layoutDirection: LayoutDirection,
        size: IntSize
    ): Boolean {
        // Unselected components never register a tap, whatever the superclass would report.
        if (!component.isSelected()) return false
        return super.checkTap(component, offset, componentSize, layoutDirection, size)
    }

    override fun hasDrawable(componentManager: ComponentManager, component: Component): Boolean {
        return super.hasDrawable(componentManager, component) && !component.isLocked()
    }

    /**
     * This only locks the component; the superclass attach is not called.
     */
    override fun attach(componentManager: ComponentManager, component: Component) {
        component.lock()
    }
}
