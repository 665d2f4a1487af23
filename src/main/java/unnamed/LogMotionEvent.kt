/*
 * Logs each received motion event through LogUtils2, prefixed with awaitNextMotionEvent.
 */
package unnamed

import android.view.MotionEvent

suspend fun logMotionEvent(motionEvent: MotionEvent) {
    LogUtils2.log("awaitNextMotionEvent $motionEvent")
}
