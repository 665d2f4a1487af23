/*
 * Wraps a non-persistent Material3 TooltipState and forwards every TooltipState member to it,
 * adding a Compose-observable text so a caller can set the message and show the tooltip with one
 * suspend call.
 */
package com.telsatec.oneclickcutout.controller.magic

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.MutatePriority
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@OptIn(ExperimentalMaterial3Api::class)
class TooltipMessageState : TooltipState {
    val tooltipState: TooltipState = TooltipState(isPersistent = false)
    var text by mutableStateOf("")

    /**
     * The text is set before show() so the tooltip composes with the new message, and show() runs
     * with the interface's default priority through the wrapped state.
     */
    suspend fun showMessage(message: String) {
        text = message
        show()
    }

    override fun dismiss() {
        tooltipState.dismiss()
    }

    override val transition: MutableTransitionState<Boolean>
        get() = tooltipState.transition
    override val isPersistent: Boolean
        get() = tooltipState.isPersistent
    override val isVisible: Boolean
        get() = tooltipState.isVisible

    override fun onDispose() {
        tooltipState.onDispose()
    }

    override suspend fun show(mutatePriority: MutatePriority) {
        tooltipState.show(mutatePriority)
    }

}
