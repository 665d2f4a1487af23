/*
 * Describes an overlay on a component: a drawable, a second drawable used while the component is
 * selected, a fixed size, and an alignment inside a container. Hit testing goes through
 * relativeContains, which places the overlay box in the container by the alignment and tests the
 * point against it. contains first maps the point into the component's local space with
 * toInverseLocal, while checkTap tests the given offset directly. In this base, attach and
 * dispatchTouch do nothing and needInterceptTouch returns false.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager
import kotlin.math.max

abstract class DrawableOverlay(
    val drawable: Drawable?,
    val secondaryDrawable: Drawable?,
    val size: IntSize,
    val alignment: Alignment
) {
    open fun attach(manager: ComponentManager, component: Component) {
    }

    open fun checkTap(
        view: Component,
        offset: Offset,
        containerSize: IntSize,
        layoutDirection: LayoutDirection = LayoutDirection.Ltr,
        bottompadding: IntSize = IntSize.Zero
    ): Boolean {
        return relativeContains(offset, containerSize, layoutDirection, bottompadding)
    }

    fun contains(
        component: Component,
        offset: Offset,
        layoutDirection: LayoutDirection = LayoutDirection.Ltr,
        bottomPadding: IntSize = IntSize.Zero
    ): Boolean {
        return relativeContains(
            component.toInverseLocal(offset),
            component.intSize,
            layoutDirection,
            bottomPadding
        )
    }

    open suspend fun dispatchTouch(
        event: TouchEventSource,
        manager: ComponentManager,
        component: Component,
        offset: Offset
    ) {
    }

    /**
     * A disposed component reports no drawable; otherwise the selected state decides which of the
     * two drawables must be non-null.
     */
    open fun hasDrawable(manager: ComponentManager, component: Component): Boolean {
        return if (component.isDisposed()) {
            false
        } else if (component.isSelected()) {
            secondaryDrawable != null
        } else {
            drawable != null
        }
    }

    open fun needInterceptTouch(
        component: Component,
        offset: Offset,
        motionEvent: MotionEvent,
        layoutDirection: LayoutDirection = LayoutDirection.Ltr,
        bottomPadding: IntSize = IntSize.Zero
    ): Boolean {
        return false
    }

    fun relativeContains(
        point: Offset,
        containerSize: IntSize,
        layoutDirection: LayoutDirection = LayoutDirection.Ltr,
        bottomPadding: IntSize = IntSize.Zero
    ): Boolean {
        // Example: size 40x40, container 100x100, centre alignment gives origin (30,30); bottom
        // padding 60x10 widens the box to 60 but keeps height 40, so x spans 30..90 and y 30..70,
        // edges included. Padding only grows the box rightward and downward, never moving its
        // origin.
        val contentOffset = alignment.align(size, containerSize, layoutDirection)
        val paddedWidth = max(size.width, bottomPadding.width)
        val paddedHeight = max(size.height, bottomPadding.height)
        return point.x >= contentOffset.x && point.x <= contentOffset.x + paddedWidth && point.y >= contentOffset.y && point.y <= contentOffset.y + paddedHeight
    }

    /**
     * Bounds are set once from size, so both drawables draw at the origin over the same area the
     * hit test uses before padding.
     */
    init {
        drawable?.setBounds(0, 0, size.width, size.height)
        secondaryDrawable?.setBounds(0, 0, size.width, size.height)
    }
}
