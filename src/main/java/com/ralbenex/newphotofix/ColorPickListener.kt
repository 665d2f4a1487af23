/*
 * Turns color-listener events into one suspended result. User-driven changes store the packed
 * Compose color value (a ULong kept as Long) in the shared LongRef and pass it to the callback.
 * Stopping a touch resumes the continuation with the last stored color.
 */
package com.ralbenex.newphotofix

import androidx.compose.ui.graphics.Color
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref
import unnamed.ColorListener2

/**
 * 颜色选择监听：用户拖动时更新当前颜色并回调，
 * 停止拖动时只恢复一次挂起的协程，返回最终颜色。
 */
class ColorPickListener(
    private val element: Ref.LongRef,
    private val callback: (Color) -> Unit,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<Color>
) : ColorListener2 {

    override fun onColorChanged(target: Any?, color: Int, fromUser: Boolean) {
        if (fromUser) {
            // Changes not made by the user are ignored, so the stored value tracks only user
            // input.
            element.element = Color(color).value.toLong()
            callback.invoke(Color(element.element.toULong()))
        }
    }

    override fun onStartTrackingTouch(target: Any?) {

    }

    override fun onStopTrackingTouch(target: Any?) {
        // Only the first stop-touch can win compareAndSet; resuming a continuation twice would
        // throw.
        if (resumed.compareAndSet(false, true))
            continuation.resume(Color(element.element.toULong()))
    }

}
