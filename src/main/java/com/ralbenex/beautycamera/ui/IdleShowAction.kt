package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class IdleShowAction(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : () -> Unit {
    override fun invoke() {
        // While the lock is set, neither the view nor the settings are touched.
        if (state.isLockEnabled()) return
        cameraView.toggleLensFacing()
        BeautyCameraSettings.INSTANCE.switchFrontBack()
    }
}
