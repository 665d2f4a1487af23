/*
 * Passes one index unchanged to state.setExposureIndex, then to the view's flash mode and the
 * settings' flash mode, in that order.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class PrimaryIndexHandler(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        state.setExposureIndex(index)
        cameraView.setFlashMode(index)
        BeautyCameraSettings.INSTANCE.setFlashMode(index)
    }
}
