package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

internal class StateResetAction(
    private val state: CameraUiState,
) : () -> Unit {
    /**
     * Adapts state.toggleRecording() to a no-argument callback that does nothing else.
     */
    override fun invoke() {
        state.toggleRecording()
    }
}
