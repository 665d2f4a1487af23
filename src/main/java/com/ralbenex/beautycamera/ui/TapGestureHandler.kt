/*
 * Pointer input handler that runs detectTapGestures for as long as it is attached, calling onTap
 * on each tap and ignoring where the tap landed.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureHandler(private val onTap: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = TapCallback(onTap),
        )
    }
}
