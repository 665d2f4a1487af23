/*
 * Overlay for a body-editing component that draws a finish mark near the component's bottom-right
 * corner. When attach runs, it unlocks that component and asks the manager to redraw. The mark
 * shows only while the base overlay has a drawable and the component is locked, so the unlock in
 * attach hides it on the next redraw.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager
import com.ralbenex.commont.R

// 完成按钮覆盖层，只在组件锁定时显示，点击后解除锁定并刷新
class FinishMarkComponent(
    drawable: Drawable?,
    overloadDrawable : Drawable?,
    size: IntSize,
    alignment: Alignment
) : DrawableOverlay(drawable, overloadDrawable, size, alignment) {
    /**
     * Passes null as the normal drawable and the ic_finish_skew image as the overload drawable,
     * placed by CenterAlignment.
     */
    constructor(
        context: Context,
        size: IntSize
    ) : this(
        null,
        ContextCompat.getDrawable(context, R.drawable.ic_finish_skew),
        size=size,
        alignment = CenterAlignment
    )

    /**
     * Despite the name, this puts the drawable's center 20 px right of and below the space's
     * bottom-right corner. For a 40x40 drawable in a 200x100 space, the top-left offset is
     * (200-20+20, 100-20+20) = (200, 100), so the center lands at (220, 120).
     */
    object CenterAlignment : Alignment {
        override fun align(size: IntSize, space: IntSize, layoutDirection: LayoutDirection): IntOffset {
            return IntOffset(
                x = space.width - size.width/2+20,
                y = space.height - size.height/2+20
            )
        }
    }

    override fun hasDrawable(
        manager: ComponentManager,
        component: Component
    ): Boolean = super.hasDrawable(manager, component) && component.isLocked()


    /**
     * Unlock comes before invalidate so the redraw already sees the unlocked state, and
     * hasDrawable then returns false.
     */
    override fun attach(manager: ComponentManager, component: Component) {
        component.unlock()
        manager.invalidate()
    }
}
