/*
 * Suspending helpers that pull MotionEvents from a TouchEventSource one at a time until a
 * condition holds, dropping each event that does not match. awaitFirstDown delegates to
 * awaitEventWithAction, while awaitDragSlop measures movement from the source's current event and
 * returns null on release, a second pointer, or loss of the tracked pointer.
 */
package unnamed

import android.view.MotionEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.pow

suspend fun TouchEventSource.awaitFirstDown(
    pass: PointerEventPass = PointerEventPass.Main,
): MotionEvent? {
    return awaitEventWithAction(MotionEvent.ACTION_DOWN, pass)
}

suspend fun TouchEventSource.awaitEventWithAction(
    action: Int,
    pass: PointerEventPass = PointerEventPass.Main,
): MotionEvent {
    // Comparing actionMasked strips the pointer index bits, so ACTION_POINTER_DOWN never matches
    // ACTION_DOWN; the loop exits only on a match.
    var event = awaitPointerEvent(pass)
    while (event.actionMasked != action) {
        event = awaitPointerEvent(pass)
    }
    return event
}

/**
 * 等待拖拽达到最小阈值，返回拖拽事件，否则返回空
 * @return 拖拽事件
 */
suspend fun TouchEventSource.awaitDragSlop(pointerId: Int): MotionEvent? {
    val currentEvent = currentEvent
    if (isReleaseEvent(currentEvent)) {
        return null
    }
    val index = currentEvent.findPointerIndex(pointerId)
    if (index == -1) {
        return null
    }
    val downX = currentEvent.getX(index)
    val downY = currentEvent.getY(index)
    // Squared slop is compared with squared distance, which avoids a square root: with touchSlop 8
    // the limit is 64, so a move of dx 6, dy 6 (72) passes.
    val slop = viewConfiguration.touchSlop.toDouble().pow(2.0).toFloat()
    var event = awaitPointerEvent()
    while (true) {
        val idx = event.findPointerIndex(pointerId)
        if (idx == -1) {
            return null
        }
        // 增加事件直接请求离开
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            return null
        }
        val dx = event.getX(idx) - downX
        val dy = event.getY(idx) - downY
        if ((dx * dx) + (dy * dy) > slop) {
            return event
        }
        // Release is checked after the distance test, so an up event that already moved past the
        // slop is returned rather than null.
        if (isReleaseEvent(event)) {
            return null
        }
        event = awaitPointerEvent()
    }
}

/**
 * 等待抬起或者取消事件
 * @return 事件
 */
suspend fun TouchEventSource.awaitUpOrCancellation(
    pass: PointerEventPass = PointerEventPass.Main,
): MotionEvent? {
    while (true) {
        val event = awaitPointerEvent(pass)
        val actionMasked = event.actionMasked
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            return event
        }
    }
}
