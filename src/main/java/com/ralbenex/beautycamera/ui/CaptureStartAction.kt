/*
 * Enables the face effect on the view and turns metering off in state, undoing what
 * CaptureRestartAction sets, with no lock check.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.CameraUiState

internal class CaptureStartAction(
    private val cameraView: BeautyCameraXView,
    private val state: CameraUiState,
) : () -> Unit {
    override fun invoke() {
        cameraView.setFaceUnityEnabled(true)
        state.setMeteringEnabled(false)
    }
}
