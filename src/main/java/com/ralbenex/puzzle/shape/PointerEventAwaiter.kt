/*
 * Member extension that suspends until the next pointer event arrives in the given
 * AwaitPointerEventScope.
 */
package com.ralbenex.puzzle.shape

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

internal class PointerEventAwaiter {

    suspend fun AwaitPointerEventScope.invoke(): PointerEvent = awaitPointerEvent()
}
