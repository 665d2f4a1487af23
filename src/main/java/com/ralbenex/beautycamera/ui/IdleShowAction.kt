package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class IdleShowAction(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : () -> Unit {
    override fun invoke() {
        // While lockZoom is set, neither the view nor the settings are touched.
        if (state.lockZoom) return
        cameraView.show()
        BeautyCameraSettings.INSTANCE.switchFrontBack()
    }
}
