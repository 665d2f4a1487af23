package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

internal class ConditionalRunAction(
    private val state: CameraUiState,
) : () -> Unit {
    override fun invoke() {
        // Toggles only while HDR is on; otherwise this does nothing.
        if (state.isHdrEnabled()) {
            state.toggleStabilization()
        }
    }
}
