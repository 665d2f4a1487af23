/*
 * Helpers that run a pointer gesture block repeatedly, each time waiting until the gesture ends
 * with UP or CANCEL before starting again.
 */
package unnamed

import android.view.MotionEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

/**
 * 等待当前手势的收尾释放（UP 或 CANCEL）。
 *
 * 这里优先检查当前正在处理的事件；只有它不是释放事件时，才继续向后等待。
 */
public suspend fun TouchEventSource.awaitPointerRelease() {
    if (isReleaseEvent(currentEvent)) return
    var release: MotionEvent
    do {
        // Skips every non-release event of the gesture, reading each at the Final pass.
        release = awaitPointerEvent(PointerEventPass.Final)
    } while (!isReleaseEvent(release))
}

/**
 * 在协程活跃期间反复执行手势块，每次执行后等待手势释放；
 * 被取消但协程仍活跃时，等待释放后重新开始。
 */
context(scope: PointerInputScope2)
public suspend fun retryGesture(block: suspend TouchEventSource.() -> Unit) {
    // Captured before entering awaitPointerEventScope, so the loop and the catch check the
    // caller's coroutine.
    val context = currentCoroutineContext()
    scope.awaitPointerEventScope {
        while (context.isActive) {
            try {
                block()
                awaitPointerRelease()
            } catch (cause: CancellationException) {
                // Only a real cancellation propagates; otherwise the aborted gesture is drained
                // and the loop restarts.
                if (!context.isActive) throw cause
                awaitPointerRelease()
            }
        }
    }
}

public fun isReleaseEvent(event: MotionEvent): Boolean {
    // Masking strips the pointer index, so a secondary finger's ACTION_POINTER_UP does not count
    // as a release.
    val actionMasked = event.actionMasked
    return actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL
}
