/*
 * Reads Compose pointer events inside an AwaitPointerEventScope. It can follow one pointer until
 * it lifts, recognise a drag once that pointer moves past the slop for its type, and pass on
 * events while several pointers are down. Each helper awaits events in a loop and stops once the
 * input is no longer the expected single tracked pointer, or, for the multi-touch helper, no
 * longer several pointers. Pointer ids arrive as Long and are wrapped in PointerId for every
 * lookup.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PointerDragDetector {
    val MinDragDistanceDp: Dp = 0.125.dp
    val TouchSlopDp: Dp = 18.dp // Different slop for touch
    /**
     * This ratio shrinks the platform touch slop for mouse input. With a touch slop of 36 px, a
     * mouse drag starts after 36 × 0.125 / 18 = 0.25 px.
     */
    val MouseSlopScale = MinDragDistanceDp.value / TouchSlopDp.value

    suspend fun AwaitPointerEventScope.forEachChangeUntilUp(
        pointerId: Long,
        onChange: (PointerInputChange) -> Unit
    ) {
        // Returns at once if the pointer is already up or is absent from the current event.
        if (currentEvent.isPointerReleased(pointerId)) return
        var event = awaitPointerEvent()
        // Stops as soon as a second pointer appears or the tracked pointer is missing. The up
        // change itself is still passed to onChange before the loop ends.
        while (event.changes.size == 1) {
            val change = event.changes.firstOrNull { it.id == PointerId(pointerId) } ?: break
            onChange(change)
            if (change.changedToUpIgnoreConsumed()) {
                break
            }
            event = awaitPointerEvent()
        }
    }

    suspend fun AwaitPointerEventScope.detectDrag(
        pointerId: Long,
        pointerType: PointerType = PointerType.Touch,
        orientation: Orientation? = null,
        onDrag: (PointerInputChange, Offset) -> Unit
    ): PointerInputChange? {
        if (currentEvent.isPointerReleased(pointerId)) {
            return null
        }
        val slop = viewConfiguration.getTouchSlopForType(pointerType)
        val dragTracker = SwipeDragTracker(orientation)
        while (true) {
            val event = awaitPointerEvent()
            if (event.changes.size != 1) {
                // Didn't detect a swipe because it's not a single pointer input
                return null
            }
            val change = event.changes.firstOrNull { it.id == PointerId(pointerId) }

            if (change == null) {
                // Didn't detect a swipe because pointer input we were tracking was up.
                return null
            }
            if (change.isConsumed) {
                // Change has already been consumed by something else
                return null
            }
            if (change.changedToUpIgnoreConsumed()) {
                // Didn't detect a swipe because dragged finished.
                return null
            }
            // A non-null result is the movement to report once the slop has been crossed, and null
            // means keep waiting. If onDrag consumes the change, detection ends and returns that
            // change; otherwise the tracker's offset is reset before the next event.
            val postSlopOffset = dragTracker.onDrag(change, slop)
            if (postSlopOffset != null) {
                onDrag(change, postSlopOffset)
                if (change.isConsumed) {
                    // Swiping finished
                    return change
                }
                dragTracker.resetOffset()

            } else {
                // Before the slop is crossed, this waits for the Final pass, so a consumption by
                // another handler in the meantime cancels the drag.
                awaitPointerEvent(PointerEventPass.Final)
                if (change.isConsumed) {
                    return null
                }
            }
        }
    }

    suspend fun AwaitPointerEventScope.awaitMultiTouchEvents(
        onEvent: (PointerEvent) -> Unit
    ) {
        // Does nothing unless the current event already has several pointers with at least one of
        // them pressed.
        if (currentEvent.changes.size > 1 &&
            currentEvent.changes.any { it.pressed }
        ) {
            var event = awaitPointerEvent()
            while (event.changes.size > 1) {
                onEvent(event)
                // The last multi-pointer event is still delivered even when nothing is pressed any more
                if (!event.changes.any { it.pressed }) break
                event = awaitPointerEvent()
            }
        }
    }

    fun PointerEvent.isPointerReleased(pointerId: Long): Boolean {
        val change = changes.firstOrNull { it.id == PointerId(pointerId) }
        // A pointer that is missing from the event counts as released.
        return if (change != null) !change.pressed else true
    }
}

fun ViewConfiguration.getTouchSlopForType(pointerType: PointerType): Float {
    return when (pointerType) {
        // Only mouse input scales the slop; every other pointer type uses the platform value
        // unchanged.
        PointerType.Mouse -> touchSlop * PointerDragDetector.MouseSlopScale
        else -> touchSlop
    }
}
