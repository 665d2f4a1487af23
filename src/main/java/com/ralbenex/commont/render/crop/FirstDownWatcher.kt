/*
 * Flips a shared pressed flag to true once the first pointer down arrives.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal class FirstDownWatcher(private val pressed: MutableState<Boolean>) {
    // Runs inside awaitPointerEventScope, whose receiver the restricted awaitFirstDown needs.
    suspend operator fun AwaitPointerEventScope.invoke() {
        // Listening on the Initial pass sees the down before child handlers can consume it, so the
        // flag still gets set.
        awaitFirstDown(pass = PointerEventPass.Initial)
        pressed.value = true
    }
}
