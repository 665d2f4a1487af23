/*
 * A pointer input handler that, for as long as its coroutine runs, marks every pointer change as
 * consumed in the Final pass.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 指针事件消费处理器
 */
object PointerConsumer : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // 处理指针事件
        awaitPointerEventScope {
            // The loop has no exit condition and ends only when the pointer input coroutine is
            // cancelled.
            while (true) {
                // 等待指针事件
                val event = awaitPointerEvent(PointerEventPass.Final)
                // 消费事件，防止事件穿透
                event.changes.forEach { change ->
                    if (!change.isConsumed) {
                        change.consume()
                    }
                }
            }
        }
    }
}
