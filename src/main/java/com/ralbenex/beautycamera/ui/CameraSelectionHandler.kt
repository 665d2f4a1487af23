/*
 * Handles a lens pick: while the lock is on nothing changes; otherwise the index goes to state and
 * settings.
 */
package com.ralbenex.beautycamera.ui

import androidx.camera.core.CameraInfo
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class CameraSelectionHandler(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : (Int, Any) -> Unit {
    override fun invoke(index: Int, cameraInfo: Any) {
        if (state.isLockEnabled()) return
        state.setZoomLevel(index)
        // cameraInfo is typed Any, so values that are not a CameraInfo skip the view but still
        // update state and settings.
        if (cameraInfo is CameraInfo) {
            cameraView.setCameraSelector(cameraInfo)
        }
        BeautyCameraSettings.INSTANCE.selectRearLens(index)
    }
}
