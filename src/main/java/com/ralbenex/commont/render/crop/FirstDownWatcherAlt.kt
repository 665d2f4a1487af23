package com.ralbenex.commont.render.crop

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal class FirstDownWatcherAlt(private val pressed: MutableState<Boolean>) {
    suspend operator fun invoke(scope: AwaitPointerEventScope) {
        // The Initial pass reports the down before any child consumes it.
        scope.awaitFirstDown(pass = PointerEventPass.Initial)
        // Never reset to false here; callers must clear it.
        pressed.value = true
    }
}
