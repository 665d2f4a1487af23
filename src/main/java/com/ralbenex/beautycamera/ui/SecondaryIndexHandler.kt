/*
 * Sends one index unchanged to state.setBrightness, the view's take-delay seconds and the settings
 * countdown, so all three hold the same value.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class SecondaryIndexHandler(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        state.setBrightness(index)
        cameraView.setTakeDelaySecond(index)
        BeautyCameraSettings.INSTANCE.setCountdown(index)
    }
}
