/*
 * Applies one Boolean to state.setAutoFocusEnabled, the view's onBeautyToggled and the settings
 * beauty switch in turn, so all three receive the same flag.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class ToggleStateHandler(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        state.setAutoFocusEnabled(enabled)
        cameraView.onBeautyToggled(enabled)
        BeautyCameraSettings.INSTANCE.setBeautySwitch(enabled)
    }
}
