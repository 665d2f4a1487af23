/*
 * Lets a single finger drag one edge of a component to resize it, with edges coded 0 left, 1 top,
 * 2 right and 3 bottom. needInterceptTouch claims single-pointer touches that contains accepts.
 * dispatchTouch then reads pointer events and maps each into the component's local frame. It
 * clamps the edge position so the side length stays within the manager's minimum and maximum
 * component size, then writes back size and center while keeping the angle. The drag ends when a
 * second pointer appears, on release, or when clamping yields NaN.
 */
package unnamed

import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.LayoutDirection
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import kotlin.ranges.ClosedFloatingPointRange

class ThinBodyEdgeDrag(
    private val edge: Int,
    overlay: android.graphics.drawable.Drawable,
    currentOverlay: android.graphics.drawable.Drawable,
    safePadding: IntSize,
    alignment: Alignment = AlignmentFactory.alignmentFor(edge),
) : DrawableOverlay(overlay, currentOverlay, safePadding, alignment) {
    override fun hasDrawable(
        manager: com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager,
        component: Component,
    ): Boolean {
        return super.hasDrawable(manager, component) && !component.isLocked()
    }

    override fun needInterceptTouch(
        component: Component,
        sensitivity: Offset,
        event: MotionEvent,
        containerMin: LayoutDirection,
        contentMax: IntSize,
    ): Boolean {
        if (event.pointerCount != 1) return false
        return contains(component, sensitivity, containerMin, contentMax)
    }

    override fun attach(manager: com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager, component: Component) {
        // no-op
    }

    override suspend fun dispatchTouch(
        source: TouchEventSource,
        manager: com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager,
        component: Component,
        startOffset: Offset,
    ) {
        val localRect = RectF()
        val range = getDragRange(manager)
        if (range.isEmpty()) return

        var event = source.awaitPointerEvent()
        while (event.pointerCount == 1) {
            val localTouch = component.toInverseLocal(event.toOffset())
            // The rect is rebuilt from the current size on each step because setGeometry below
            // changes that size, so each move starts from the latest geometry with its origin at
            // 0,0.
            localRect.set(
                0f,
                0f,
                component.size.width,
                component.size.height,
            )

            val value = localTouch.toAxisValue()
            val next = clampToRange(component, value, range)
            if (next.isNaN()) return

            localRect.setEdge(next)
            // The new center is taken from the edited rect and converted with mapToLocal, while
            // the old angle is kept.
            val center = component.mapToLocal(Offset(localRect.centerX(), localRect.centerY()))
            val newSize = Size(localRect.width(), localRect.height())
            component.setGeometry(
                size = newSize,
                angle = component.angle,
                center = center,
            )
            manager.invalidate()

            // The release event itself is still applied before returning.
            if (isReleaseEvent(event)) return
            event = source.awaitPointerEvent()
        }
    }

    private fun getDragRange(
        manager: com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager,
    ): ClosedFloatingPointRange<Float> {
        val min = if (isHorizontal) manager.getMinComponentSize().width else manager.getMinComponentSize().height
        val max = if (isHorizontal) manager.getMaxComponentSize().width else manager.getMaxComponentSize().height
        return if (min > max) 0f..0f else min..max
    }

    private fun android.graphics.RectF.edgeValue(): Float {
        return when (edge) {
            0 -> left
            1 -> top
            2 -> right
            3 -> bottom
            else -> 1f
        }
    }

    private fun Offset.toAxisValue(): Float {
        return if (isHorizontal) x else y
    }

    private val isHorizontal: Boolean
        get() = edge == 0 || edge == 2

    private fun clampToRange(
        component: Component,
        value: Float,
        range: ClosedFloatingPointRange<Float>,
    ): Float {
        var min = range.start
        var max = range.endInclusive
        val size = component.size

        // fixed is the dragged edge's current position in the rect from 0,0 to size. For left or
        // top the opposite edge stays at size, so the allowed range is mirrored: width 100 with
        // sizes 30..60 lets left move within 40..70.
        val fixed = when (edge) {
            0 -> {
                val mirroredMin = size.width - max
                max = size.width - min
                min = mirroredMin
                0f
            }

            1 -> {
                val mirroredMin = size.height - max
                max = size.height - min
                min = mirroredMin
                0f
            }

            2 -> size.width

            3 -> size.height

            else -> return Float.NaN
        }

        if (min > max) return Float.NaN

        val delta = value - fixed
        // When the component already lies outside the range, a drag toward the range is only
        // capped on the far side, so the edge moves gradually. For example, with right at 20 and
        // min 30, a drag to 25 stays 25 instead of jumping to 30.
        return when {
            delta > 0f && fixed < min -> value.coerceAtMost(max)
            delta < 0f && fixed > max -> value.coerceAtLeast(min)
            else -> value.coerceIn(min, max)
        }
    }

    private fun android.graphics.RectF.setEdge(value: Float) {
        when (edge) {
            0 -> left = value
            1 -> top = value
            2 -> right = value
            3 -> bottom = value
        }
    }

    private fun MotionEvent.toOffset(): Offset {
        return Offset(x, y)
    }
}
