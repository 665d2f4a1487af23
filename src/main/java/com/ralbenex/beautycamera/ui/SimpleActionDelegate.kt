package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

internal class SimpleActionDelegate(
    private val state: CameraUiState,
) : () -> Unit {
    /**
     * No-argument callback that only calls state.toggleVideoMode().
     */
    override fun invoke() {
        state.toggleVideoMode()
    }
}
