package unnamed

import android.content.res.Resources
import android.view.ViewConfiguration
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * One touch gesture of a brush tool, fed by the tool's pointer loop: a press that becomes a drag
 * once it is held or moves past the touch slop, the drag of that one pointer, a tap, and the end of
 * the gesture once every pointer is up. What happens goes to the [ToolListener].
 */
class PointerGestureTracker(private val immediateDrag: Boolean = false) {

    /** Hears one brush gesture. Positions given as Long are packed [Offset]s. */
    interface ToolListener {
        /** The first pointer went down. */
        fun onGestureBegin() {}

        /** Every pointer is up; the gesture is over. */
        fun onGestureFinish()

        /** A press that ended without becoming a drag. */
        fun onPressAt(position: Long) {}

        /** A tap toggles what the tool shows. */
        fun onToggle() {}

        /** The pointer moved while the press was not yet a drag. */
        fun onHover(change: PointerInputChange) {}

        fun onDragStart(change: PointerInputChange)

        fun onDragMove(change: PointerInputChange)

        fun onDragEnd(change: PointerInputChange)

        /** The drag ended without its pointer being lifted (a second pointer came, or cancellation). */
        fun onCancel()

        /** Whether a drag may start at [position]. */
        fun hitTest(position: Long): Boolean
    }

    private var listener: ToolListener? = null

    private var dragId: PointerId? = null

    private var tracking = false

    fun setListener(listener: ToolListener?) {
        this.listener = listener
    }

    fun begin() {
        dragId = null
        tracking = true
        listener?.onGestureBegin()
    }

    /** How long a still press waits before it counts as a drag. */
    fun pressTimeout(): Long = ViewConfiguration.getLongPressTimeout().toLong()

    /** The touch slop (8 dp), squared, to compare with squared distances. */
    fun touchSlopSquared(): Float {
        val slop = 8f * Resources.getSystem().displayMetrics.density
        return slop * slop
    }

    /** Events are taken from here on. */
    fun resetEvents() {
        tracking = true
    }

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    /** An event another handler consumed, or one after tracking stopped, ends the gesture. */
    fun isCanceled(event: PointerEvent): Boolean = !tracking || event.changes.any { it.isConsumed }

    /** This tool handled the event: its changes are consumed so no other handler acts on them. */
    fun track(event: PointerEvent) {
        event.changes.forEach { it.consume() }
    }

    fun recordMove(change: PointerInputChange) {
        listener?.onHover(change)
    }

    fun canDragAt(position: Offset): Boolean = listener?.hitTest(position.packedValue) ?: false

    fun isFinished(scope: AwaitPointerEventScope): Boolean =
        scope.currentEvent.changes.none { it.pressed }

    fun pressAt(position: Offset) {
        listener?.onPressAt(position.packedValue)
        listener?.onToggle()
    }

    fun startsDragImmediately(): Boolean = immediateDrag

    fun startDrag(change: PointerInputChange) {
        dragId = change.id
        listener?.onDragStart(change)
    }

    fun drag(change: PointerInputChange) {
        listener?.onDragMove(change)
    }

    fun isDragging(): Boolean = dragId != null

    fun dragPointerId(): PointerId? = dragId

    fun endDrag(change: PointerInputChange) {
        dragId = null
        listener?.onDragEnd(change)
    }

    fun cancelDrag() {
        if (dragId == null) return
        dragId = null
        listener?.onCancel()
    }

    fun finish() {
        listener?.onGestureFinish()
    }
}
