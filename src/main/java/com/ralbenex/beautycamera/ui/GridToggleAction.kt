package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class GridToggleAction(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : () -> Unit {
    override fun invoke() {
        state.toggleFlash()
        // Reads the grid flag after the toggle, so the view gets the new value, not the old one.
        cameraView.setDrawGrid(state.isFlashEnabled())
        BeautyCameraSettings.INSTANCE.toggleGrid()
    }
}
