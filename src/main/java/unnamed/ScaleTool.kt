/*
 * Provides a corner handle overlay that scales and rotates a component about its center while one
 * pointer drags it. needInterceptTouch claims single-pointer touches that land on the handle.
 * dispatchTouch then reads pointer events until release, rewriting the component's size and angle
 * and invalidating the manager after each one. Locked components show no handle.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager
import com.ralbenex.commont.R

class ScaleTool(drawable: Drawable?, selectDrawable: Drawable?, intSize: IntSize, alignment: Alignment) : DrawableOverlay(drawable, selectDrawable, intSize, alignment) {

    override fun hasDrawable(
        componentManager: ComponentManager,
        component: Component
    ): Boolean {
        return super.hasDrawable(componentManager, component) && !component.isLocked()
    }


    override fun needInterceptTouch(
        component: Component,
        startOffset: Offset,
        event: MotionEvent,
        layoutDirection: LayoutDirection,
        canvasSize: IntSize
    ): Boolean {
        if (event.pointerCount != 1) {
            return false
        }
        return this.contains(
            component,
            startOffset,
            layoutDirection,
            canvasSize
        )
    }

    override suspend fun dispatchTouch(
        reciveEventScope: TouchEventSource,
        componentManager: ComponentManager,
        component: Component,
        startOffset: Offset
    ) {
        val startX = startOffset.x
        val startY = startOffset.y
        val center = component.center
        val centerX = center.x
        val centerY = center.y
        // Handle offset inside the component: a 40x40 handle with CenterAlignment on a 200x100
        // component gives (180, 80), which is then mapped through mapToLocal.
        val transrateCenter = this.alignment.align(
            this.size, component.intSize,
            LayoutDirection.Ltr
        )
        val componentMapCenter = component.mapToLocal(
            Offset(
                transrateCenter.x.toFloat(),
                transrateCenter.y.toFloat()
            )
        )
        val mappedX = componentMapCenter.x
        val mappedY = componentMapCenter.y
        // The starting angle and distance from center to handle are the baselines for the rotation
        // and scale below.
        val atan2 = Math.atan2(
            (mappedY - centerY).toDouble(),
            (mappedX - centerX).toDouble()
        )
        val rotate2 = component.angle
        val sqrt = Math.hypot(
            (mappedX - centerX).toDouble(),
            (mappedY - centerY).toDouble()
        )
        // A zero distance would make the scale ratio divide by zero, so the drag is ignored.
        if (sqrt <= 0.0) {
            return
        }
        val size2 = component.size
        // Scale and rotate around the initial center while one pointer drags the handle
        while (true) {
            val nextEvent: MotionEvent = reciveEventScope.awaitPointerEvent() as MotionEvent
            if (nextEvent.pointerCount != 1) {
                return
            }
            // The handle follows the pointer's movement since the touch started.
            val touchX = nextEvent.x - startX + mappedX
            val touchY = nextEvent.y - startY + mappedY
            val hypot = Math.hypot(
                (touchX - centerX).toDouble(),
                (touchY - centerY).toDouble()
            ) / sqrt

            // Dividing by the current width makes the scale relative to the current size, so the
            // new width is the ratio times the starting width. Example: start width 100, current
            // 120 and ratio 1.5 give 150/120 = 1.25 and a width of 150, before clamping to the
            // manager's min and max.
            val targetScale = component.clampScale(
                (hypot.toFloat() * size2.width) / component.size.width,
                componentManager.getMinComponentSize(),
                componentManager.getMaxComponentSize()
            )
            val vector2D2 = if (targetScale == 1.0f) {
                component.size
            } else {
                Size(
                    component.size.width * targetScale,
                    component.size.height * targetScale
                )
            }
            // Rotation is the starting angle plus the swept angle, so a handle moving from 45 to
            // 135 degrees around the center adds 90. The center stays fixed.
            component.setGeometry(
                vector2D2,
                (rotate2 + Math.toDegrees(
                    Math.atan2(
                        (touchY - centerY).toDouble(),
                        (touchX - centerX).toDouble()
                    ) - atan2
                )).toFloat(),
                center
            )
            componentManager.invalidate()
            // The release event still applies its move before the loop ends.
            if (isReleaseEvent(nextEvent)) {
                return
            }
        }
    }


    /**
     * Uses the common scale and selected-scale drawables with CenterAlignment, which places the
     * handle on the bottom-right corner.
     */
    constructor(context: Context, intSize: IntSize) : this(
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_scale
        ),
        ContextCompat.getDrawable(context, R.drawable.ic_scale_select),
        intSize,
        CenterAlignment.INSTANCE
    )


}
