package unnamed

import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Turns the MotionEvents of one view into gesture callbacks on callback: one finger gives down,
 * move, scroll and press (a tap) or long press, two fingers give scale begin/move/end and pan
 * (when callback allows it), and a cancelled stream gives onTouchInterrupted, onTouchEnd and onGestureCancel.
 */
class GestureListener(private val callback: GestureDefaults) {

    /** Callbacks of a GestureListener; each has a default, so a user overrides what it handles. */
    interface GestureDefaults {
        fun onGestureStart() {}

        fun onGestureEnd() {}

        fun onGestureCancel() {}

        fun onDown(event: MotionEvent, x: Float, y: Float) {}

        fun onTouchDown(event: MotionEvent, x: Float, y: Float) {}

        /** The finger's position while one finger drags. */
        fun onMove(event: MotionEvent, x: Float, y: Float) {}

        /** How far one finger moved since the last event. */
        fun onScroll(event: MotionEvent, dx: Float, dy: Float) {}

        fun onTouchMoveCallback(event: MotionEvent, x: Float, y: Float) {}

        fun onTouchUp(event: MotionEvent, x: Float, y: Float) {}

        /** The touch stopped without a lift (cancelled): what it drew is dropped; a lift keeps it for the user. */
        fun onTouchEnd() {}

        fun onTouchInterrupted(event: MotionEvent) {}

        /** A tap: down and up without moving past the touch slop. */
        fun onPress(x: Float, y: Float) {}

        fun onLongPress() {}

        fun onScaleBegin(event: MotionEvent, focusX: Float, focusY: Float) {}

        fun onScaleMove(event: MotionEvent, focusX: Float, focusY: Float) {}

        fun onScaleEnd(event: MotionEvent, focusX: Float, focusY: Float) {}

        /** Whether two fingers may pan the content by (dx, dy). */
        fun canPanBy(x: Float, y: Float): Boolean = false

        fun onPan(event: MotionEvent, distanceX: Float, distanceY: Float) {}

        /** One finger lifted after a drag, with the distance from where it went down; true when taken. */
        fun onFling(distanceX: Float, distanceY: Float): Boolean = false

        /** Whether the user handles double taps; this listener reports every tap through onPress. */
        fun isDoubleTapEnabled(): Boolean = false
    }

    private val slop = ViewConfiguration.getTouchSlop().toFloat()
    private var active = false
    private var scaling = false
    private var moved = false
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var focusX = 0f
    private var focusY = 0f

    fun isActive(): Boolean = active

    fun isGestureActive(): Boolean = active && (moved || scaling)

    /**
     * Feeds one event; true while a gesture is in progress (the event is taken). With
     * interceptOnly, a single-finger stream is only watched until it moves, so a tap passes through.
     */
    fun handleTouch(event: MotionEvent, interceptOnly: Boolean): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                active = true
                scaling = false
                moved = false
                downX = event.x; downY = event.y
                lastX = event.x; lastY = event.y
                callback.onGestureStart()
                callback.onDown(event, event.x, event.y)
                callback.onTouchDown(event, event.x, event.y)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (!active) return false
                updateFocus(event)
                if (!scaling) {
                    scaling = true
                    callback.onScaleBegin(event, focusX, focusY)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (!active) return false
                if (scaling && event.pointerCount >= 2) {
                    val oldX = focusX
                    val oldY = focusY
                    updateFocus(event)
                    callback.onScaleMove(event, focusX, focusY)
                    val dx = focusX - oldX
                    val dy = focusY - oldY
                    if ((dx != 0f || dy != 0f) && callback.canPanBy(dx, dy)) callback.onPan(event, dx, dy)
                } else {
                    if (!moved && hypot(event.x - downX, event.y - downY) > slop) moved = true
                    if (moved) {
                        callback.onMove(event, event.x, event.y)
                        callback.onScroll(event, event.x - lastX, event.y - lastY)
                        callback.onTouchMoveCallback(event, event.x, event.y)
                    } else if (event.eventTime - event.downTime > ViewConfiguration.getLongPressTimeout()) {
                        moved = true
                        callback.onLongPress()
                    }
                    lastX = event.x; lastY = event.y
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (scaling && event.pointerCount - 1 < 2) {
                    scaling = false
                    callback.onScaleEnd(event, focusX, focusY)
                    // The remaining finger goes on from where it is, not from where it went down.
                    val rest = if (event.actionIndex == 0) 1 else 0
                    lastX = event.getX(rest); lastY = event.getY(rest)
                    moved = true
                } else if (scaling) {
                    updateFocus(event)
                }
            }

            MotionEvent.ACTION_UP -> {
                if (!active) return false
                if (scaling) callback.onScaleEnd(event, focusX, focusY)
                if (!moved && abs(event.x - downX) <= slop && abs(event.y - downY) <= slop) callback.onPress(event.x, event.y)
                else if (moved && !scaling) callback.onFling(event.x - downX, event.y - downY)
                callback.onTouchUp(event, event.x, event.y)
                callback.onGestureEnd()
                active = false
                scaling = false
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                if (!active) return false
                callback.onTouchInterrupted(event)
                callback.onTouchEnd()
                callback.onGestureCancel()
                active = false
                scaling = false
                return true
            }
        }
        return if (interceptOnly) active && (moved || scaling) else active
    }

    private fun updateFocus(event: MotionEvent) {
        val skip = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var sx = 0f
        var sy = 0f
        for (i in 0 until event.pointerCount) {
            if (i == skip) continue
            sx += event.getX(i); sy += event.getY(i)
        }
        val count = if (skip >= 0) event.pointerCount - 1 else event.pointerCount
        focusX = sx / count
        focusY = sy / count
    }
}
