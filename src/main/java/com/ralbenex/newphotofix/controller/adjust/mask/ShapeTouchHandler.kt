package com.ralbenex.newphotofix.controller.adjust.mask

import android.content.Context
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import unnamed.SourceFlow
import unnamed.TouchHandler
import kotlin.math.hypot

/**
 * The gestures of a shape mask. At the first pointer the [Listener] says whether it takes the
 * gesture ([Listener.shouldHandleEvent]); a press on the handle then drags it ([Listener.onDown],
 * [Listener.onMove]), a press on the shape moves and pinches it ([Listener.onTransform]: time,
 * centroid movement, span ratio, rotation 0). Lifting the last pointer reports [Listener.onUp],
 * a cancel [Listener.cancel].
 */
class ShapeTouchHandler(context: Context, private val listener: Listener) : TouchHandler {

    interface Listener : SourceFlow {
        fun shouldHandleEvent(event: MotionEvent): Boolean

        /** The last pointer went up at (x, y); a tap on the shape shows or hides it. */
        fun onFirstTouch(touchX: Float, touchY: Float, event: MotionEvent)

        /** A handle drag begins; false refuses it. */
        fun onBeginTouch(touchX: Float, touchY: Float, event: MotionEvent): Boolean

        fun onTouchStart(eventX: Float, eventY: Float) {}

        fun canDragHandle(event: MotionEvent): Boolean

        fun canTransform(event: MotionEvent): Boolean

        fun onTransform(eventTime: Long, dragOffset: Offset, scaleFactor: Float, rotationDegrees: Float)

        override fun onDown(x: Float, y: Float, event: MotionEvent): Boolean = onBeginTouch(x, y, event)

        override fun onUp(x: Float, y: Float, event: MotionEvent) = onFirstTouch(x, y, event)
    }

    private var mode = NONE
    private var lastCentroid = Offset.Zero
    private var lastSpan = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!listener.shouldHandleEvent(event)) {
                    mode = NONE
                    return false
                }
                mode = when {
                    listener.canDragHandle(event) -> if (listener.onDown(event.x, event.y, event)) DRAG else NONE
                    listener.canTransform(event) -> TRANSFORM
                    else -> NONE
                }
                track(event)
            }

            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                if (mode != DRAG && listener.canTransform(event)) mode = TRANSFORM
                track(event)
            }

            MotionEvent.ACTION_MOVE -> when (mode) {
                DRAG -> listener.onMove(event.x, event.y, event)
                TRANSFORM -> {
                    val centroid = centroid(event)
                    val span = span(event, centroid)
                    val scale = if (lastSpan > 0f && span > 0f) span / lastSpan else 1f
                    listener.onTransform(event.eventTime, centroid - lastCentroid, scale, 0f)
                    lastCentroid = centroid
                    lastSpan = span
                }
            }

            MotionEvent.ACTION_UP -> {
                listener.onUp(event.x, event.y, event)
                mode = NONE
            }

            MotionEvent.ACTION_CANCEL -> {
                listener.cancel()
                mode = NONE
            }
        }
        return true
    }

    /** Centroid and span restart from the pointers still down. */
    private fun track(event: MotionEvent) {
        lastCentroid = centroid(event)
        lastSpan = span(event, lastCentroid)
    }

    private fun pointers(event: MotionEvent): List<Int> {
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        return (0 until event.pointerCount).filter { it != lifted }
    }

    private fun centroid(event: MotionEvent): Offset {
        val ids = pointers(event)
        if (ids.isEmpty()) return Offset.Zero
        return Offset(ids.sumOf { event.getX(it).toDouble() }.toFloat() / ids.size, ids.sumOf { event.getY(it).toDouble() }.toFloat() / ids.size)
    }

    private fun span(event: MotionEvent, centroid: Offset): Float {
        val ids = pointers(event)
        if (ids.size < 2) return 0f
        return ids.map { hypot(event.getX(it) - centroid.x, event.getY(it) - centroid.y) }.average().toFloat()
    }

    private companion object {
        const val NONE = 0
        const val DRAG = 1
        const val TRANSFORM = 2
    }
}
