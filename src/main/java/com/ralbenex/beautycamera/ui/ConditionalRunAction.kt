package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

internal class ConditionalRunAction(
    private val state: CameraUiState,
) : () -> Unit {
    override fun invoke() {
        // Calls toggleHdr only while hdr is set; otherwise this does nothing.
        if (state.hdr) {
            state.toggleHdr()
        }
    }
}
